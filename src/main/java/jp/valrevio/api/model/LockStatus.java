/*
 * Combines a User, a Product and three boolean flags (unlocked, needToUnlock, notEnoughPoint).
 * @JsonModel maps these to JSON with decamelized keys, and the class is passed between Android
 * components as a Parcelable. writeToParcel and createFromParcel use one fixed field order, so the
 * two must change together.
 */
package jp.valrevio.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = true)
public class LockStatus implements Parcelable {

    private User user;
    private Product product;
    private boolean unlocked;
    private boolean needToUnlock;
    private boolean notEnoughPoint;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public boolean isNeedToUnlock() {
        return needToUnlock;
    }

    public void setNeedToUnlock(boolean needToUnlock) {
        this.needToUnlock = needToUnlock;
    }

    public boolean isNotEnoughPoint() {
        return notEnoughPoint;
    }

    public void setNotEnoughPoint(boolean notEnoughPoint) {
        this.notEnoughPoint = notEnoughPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(user, flags);
        out.writeParcelable(product, flags);
        // Each boolean becomes one byte, 1 for true and 0 for false, read back in the same order
        // by createFromParcel.
        out.writeByte((byte) (unlocked ? 1 : 0));
        out.writeByte((byte) (needToUnlock ? 1 : 0));
        out.writeByte((byte) (notEnoughPoint ? 1 : 0));
    }

    public static final Parcelable.Creator<LockStatus> CREATOR = new Parcelable.Creator<LockStatus>() {

        public LockStatus[] newArray(int size) {
            return new LockStatus[size];
        }

        public LockStatus createFromParcel(Parcel in) {
            LockStatus ret = new LockStatus();
            // The nested objects are read in the order they were written, user then product, and
            // each comes back null if a null was written.
            ret.setUser(in.<User> readParcelable(LockStatus.class.getClassLoader()));
            ret.setProduct(in.<Product> readParcelable(LockStatus.class.getClassLoader()));
            // Only a byte equal to 1 reads as true, matching the 1/0 encoding used in
            // writeToParcel.
            ret.setUnlocked(in.readByte() == 1);
            ret.setNeedToUnlock(in.readByte() == 1);
            ret.setNotEnoughPoint(in.readByte() == 1);
            return ret;
        }
    };

}
