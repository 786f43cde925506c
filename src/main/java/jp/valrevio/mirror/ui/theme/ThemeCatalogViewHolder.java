/*
 * Holds the two image views a catalog row may show, the header image or the theme thumbnail, found
 * by id in the inflated layout. Each setter sets its image and makes that view visible.
 */
package jp.valrevio.mirror.ui.theme;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import jp.valrevio.mirror.R;

public class ThemeCatalogViewHolder extends RecyclerView.ViewHolder{

  private ImageView headerImageView;
  private ImageView imageView;

  public ThemeCatalogViewHolder(View itemView) {
    super(itemView);
    imageView = (ImageView)itemView.findViewById(R.id.theme_image);
    headerImageView = (ImageView)itemView.findViewById(R.id.theme_header_image);
  }

  public void setImage(int resId) {
    imageView.setImageResource(resId);
    imageView.setVisibility(View.VISIBLE);
  }

  public void setHeaderImage(int resId) {
    headerImageView.setImageResource(resId);
    headerImageView.setVisibility(View.VISIBLE);
  }
}
