/*
 * A product record that the JSON pull parser fills and that Parcelable lets Android pass between
 * components. writeToParcel and CREATOR.createFromParcel carry the eight fields one after another
 * with no names or tags, so both must list them in the same order and with the same types; a new
 * field has to go in at the same position in both.
 */
package jp.valrevio.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Field names map to snake_case JSON keys; visiblePrice is the JSON key is_visible_price and
 * price is a string.
 */
@JsonModel(decamelize = true)
public class Product implements Parcelable {

    private String key;
    private String name;
    private int point;
    private String title;
    private String actionText;
    private boolean visiblePrice;
    /**
     * Display text such as "¥100" in the ZeroAPIClient test, so it cannot be summed or compared as
     * a number.
     */
    private String price;
    private String description;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public boolean isVisiblePrice() {
        return visiblePrice;
    }

    public void setVisiblePrice(boolean visiblePrice) {
        this.visiblePrice = visiblePrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the read order in createFromParcel.
        out.writeString(key);
        out.writeString(name);
        out.writeInt(point);
        out.writeString(title);
        out.writeString(actionText);
        // The flag travels as one byte, 1 for true and 0 for false.
        out.writeByte((byte) (visiblePrice ? 1 : 0));
        out.writeString(price);
        out.writeString(description);
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {

        // Used when Parcel reads an array of Product; the slots start null.
        public Product[] newArray(int size) {
            return new Product[size];
        }

        public Product createFromParcel(Parcel in) {
            // Filled through the setters in write order; swapping a readString with the readInt
            // would shift every later field.
            Product ret = new Product();
            ret.setKey(in.readString());
            ret.setName(in.readString());
            ret.setPoint(in.readInt());
            ret.setTitle(in.readString());
            ret.setActionText(in.readString());
            // Only the byte 1 reads back as true, matching the 1 or 0 written above.
            ret.setVisiblePrice(in.readByte() == 1);
            ret.setPrice(in.readString());
            ret.setDescription(in.readString());
            return ret;
        }
    };

}
