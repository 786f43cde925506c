/*
 * Flattens the theme catalog into one list of rows for a RecyclerView laid out by SuperSLIM. The
 * constructor walks each category from ThemeManager and adds a header row followed by one row per
 * theme in that category. Each row remembers the first adapter position of its section, which
 * onBindViewHolder hands to GridSLM so that headers and their grids line up as sections. getTheme
 * maps a tapped position back to a theme and returns null for header rows.
 */
package jp.valrevio.mirror.ui.theme;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tonicartos.superslim.GridSLM;

import java.util.ArrayList;
import java.util.List;

import jp.valrevio.mirror.R;
import jp.valrevio.mirror.model.KisekaeCategory;
import jp.valrevio.mirror.model.KisekaeTheme;
import jp.valrevio.mirror.theme.ThemeManager;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeCatalogViewHolder> {

  private Context mContext;
  private ThemeManager themeManager;

  private static final int VIEW_TYPE_HEADER = 1;
  private static final int VIEW_TYPE_CONTENT = 2;

  private List<ThemeItem> itemList;

  /**
   * One flattened row: id is a category id for headers and a theme id for content rows, and
   * firstItemPosition is the adapter position of the section's header.
   */
  private class ThemeItem {
    private int id;
    private int firstItemPosition;
    private int viewType;

    public ThemeItem(int id, int firstItemPosition, int viewType) {
      this.id = id;
      this.firstItemPosition = firstItemPosition;
      this.viewType = viewType;
    }

    public int getId() {
      return id;
    }

    public int getFirstItemPosition() {
      return firstItemPosition;
    }

    public int getViewType() {
      return viewType;
    }
  }

  public ThemeAdapter(Context context) {
    mContext = context;
    themeManager = ThemeManager.getInstance(mContext);
    itemList = new ArrayList<ThemeItem>();

    // Advances by the section size plus one for the header. For example, categories with 3 and 2
    // themes give header 0 with items 1 to 3 all marked 0, then header 4 with items 5 and 6 marked
    // 4.
    int firstItemPosition = 0;
    for (int categoryId : themeManager.getCategoryIdList()) {
      KisekaeCategory category = themeManager.getCategoryById(categoryId);
      itemList.add(new ThemeItem(categoryId, firstItemPosition, VIEW_TYPE_HEADER));
      for (int themeId : category.getThemes()) {
        itemList.add(new ThemeItem(themeId, firstItemPosition, VIEW_TYPE_CONTENT));
      }
      firstItemPosition += category.getThemes().size() + 1;
    }
  }

  @Override
  public int getItemCount() {
    return itemList.size();
  }

  @Override
  public ThemeCatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ThemeCatalogViewHolder holder = null;
    switch(viewType) {
      case VIEW_TYPE_HEADER:
        holder = new ThemeCatalogViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.grid_header_theme, parent, false));
        break;
      case VIEW_TYPE_CONTENT:
        holder = new ThemeCatalogViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.grid_item_theme, parent, false));
        break;
      default:
        Log.e("grid view", "invalid view type");
    }
    return  holder;
  }

  @Override
  public int getItemViewType(int position) {
    return itemList.get(position).getViewType();
  }

  @Override
  public void onBindViewHolder(ThemeCatalogViewHolder holder, int position) {

    ThemeItem item = itemList.get(position);

    final GridSLM.LayoutParams lp =
            GridSLM.LayoutParams.from(holder.itemView.getLayoutParams());
    lp.setSlm(GridSLM.ID);
    lp.setFirstPosition(item.getFirstItemPosition());
    // Every row, header or content, is placed in a three-column grid section that begins at its
    // header's position.
    final int numColumns = 3;
    lp.setNumColumns(numColumns);

    switch (item.viewType) {
      case VIEW_TYPE_HEADER:
        // Headers span the full width. Category id 1 gets the room header image, and every other
        // category gets the nature image.
        lp.isHeader = true;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.headerDisplay = 1;
        int categoryId = themeManager.getCategoryById(item.getId()).getId();
        if(categoryId == 1){
          holder.setHeaderImage(R.drawable.header_room);
        } else {
          holder.setHeaderImage(R.drawable.header_nature);
        }

        break;
      case VIEW_TYPE_CONTENT:
        // Content rows show the thumbnail resource that the theme resolves through this context.
        KisekaeTheme theme = themeManager.getThemeById(item.getId());
        holder.setImage(theme.getThumbnail(mContext));
        break;
    }

    holder.itemView.setLayoutParams(lp);
  }

  /**
   * Returns null for header rows, so callers can ignore taps on them.
   */
  public KisekaeTheme getTheme(int position){
    ThemeItem item = itemList.get(position);
    KisekaeTheme theme = null;

    switch(item.viewType) {
      case VIEW_TYPE_HEADER:
        break;
      case VIEW_TYPE_CONTENT:
        theme = themeManager.getThemeById(item.getId());
        break;
    }
    return theme;
  }
}
