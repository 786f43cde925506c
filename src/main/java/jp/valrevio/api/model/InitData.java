/*
 * Bundles a User with two URL strings. @JsonModel maps the fields to JSON with decamelized keys
 * such as message_url, and the class is passed between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel handle the fields in one fixed order: user,
 * messageUrl, menuAdUrl, so both sides must change together.
 */
package jp.valrevio.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = true)
public class InitData implements Parcelable {

    private User user;
    private String messageUrl;
    private String menuAdUrl;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    public String getMenuAdUrl() {
        return menuAdUrl;
    }

    public void setMenuAdUrl(String menuAdUrl) {
        this.menuAdUrl = menuAdUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(user, flags);
        out.writeString(messageUrl);
        out.writeString(menuAdUrl);
    }

    public static final Parcelable.Creator<InitData> CREATOR = new Parcelable.Creator<InitData>() {

        public InitData[] newArray(int size) {
            return new InitData[size];
        }

        public InitData createFromParcel(Parcel in) {
            InitData ret = new InitData();
            // User's class loader lets the nested Parcelable be re-created, and a null written by
            // writeParcelable reads back as null.
            ret.setUser(in.<User> readParcelable(User.class.getClassLoader()));
            ret.setMessageUrl(in.readString());
            ret.setMenuAdUrl(in.readString());
            return ret;
        }
    };

}
