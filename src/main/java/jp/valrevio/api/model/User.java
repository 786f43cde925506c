/*
 * A user record that the JSON pull parser fills and that Parcelable lets Android pass between
 * components; after an unlock the ZeroAPIClient test reads point and productKeys from it, e.g. 20
 * points and ["mirror_upgrade"].
 */
package jp.valrevio.api.model;

import java.util.List;

import android.os.Parcel;
import android.os.Parcelable;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * The id property is the JSON key "key"; product_keys lists the keys of the products the user
 * has.
 */
@JsonModel(decamelize = true)
public class User implements Parcelable {

    private String id;
    private int point;
    /**
     * Entries are product keys matching Product.getKey values.
     */
    private List<String> productKeys;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public List<String> getProductKeys() {
        return productKeys;
    }

    public void setProductKeys(List<String> productKeys) {
        this.productKeys = productKeys;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order id, point, productKeys must match the read order in createFromParcel.
        out.writeString(id);
        out.writeInt(point);
        // A null list is written as null and createStringArrayList reads it back as null, so an
        // absent list survives the round trip as null rather than empty.
        out.writeStringList(productKeys);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

        public User[] newArray(int size) {
            return new User[size];
        }

        public User createFromParcel(Parcel in) {
            User ret = new User();
            ret.setId(in.readString());
            ret.setPoint(in.readInt());
            // The restored list is always a new ArrayList, whatever list type was written.
            ret.setProductKeys(in.createStringArrayList());
            return ret;
        }
    };

}
