/*
 * Collects sex, birthday and blood group for fortune telling, sends them to the contents service,
 * then returns to the divination screen. onCreateView inflates the layout and picks a background
 * by theme category. It fills the three selection fields from the shared registered user or from
 * defaults, then writes them into the table's text views. Row taps open list or date dialogs whose
 * callbacks overwrite the matching field and its label. The post button turns the fields into API
 * codes and tries an update, falling back to create and then fetch; toCalendar and its helpers
 * normalise date strings before parsing them.
 */
package jp.valrevio.mirror.ui.divination;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

import jp.valrevio.contents.ZeroContentsClient;
import jp.valrevio.contents.listener.OnCreateUserListener;
import jp.valrevio.contents.listener.OnShowUserListener;
import jp.valrevio.contents.listener.OnUpdateUserListener;
import jp.valrevio.contents.model.ZeroContentsUser;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorFragment;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.model.KisekaeTheme;
import jp.valrevio.mirror.theme.ThemeManager;
import jp.valrevio.mirror.utils.DataManager;

public class InputUserInfoFragment extends ZeroMirrorFragment implements View.OnClickListener {
    private static final String TAG = "InputUserInfoFragment";
    
    /**
     * Array order fixes the API codes, index 0 giving "1" and index 1 giving "2" in
     * formatSexTypeToApiStyle, and the dialog's "which" index points straight into this array.
     */
    private static final String[] SEX_LIST = {"男性", "女性"};
    /**
     * Order matches the codes "1" to "4" produced by formatBloodgroupToApiStyle and the indexes
     * returned by the blood group dialog.
     */
    private static final String[] BLOODGROUP_LIST = {"A型", "B型", "O型", "AB型"};
    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
     * is not reached by that field and stays empty.
     */
    private static final String[] DAY_OF_WEEK = {"", "(日)", "(月)", "(火)", "(水)", "(木)", "(金)", "(土)"};
    
    /**
     * Currently selected sex label, shown on screen and turned into an API code on post; set by
     * setupDefaultUserInfo and by the sex dialog.
     */
    private String currentSexType;
    /**
     * Birthday with a zero-based month as Calendar uses; it must be non-null before setupTextViews
     * or the date dialog run, which setupDefaultUserInfo ensures.
     */
    private Calendar currentBirthday;
    private String currentBloodgroup;
    
    /**
     * Kept so the setup methods and the dialog callbacks can look up views after onCreateView
     * returns.
     */
    private View fragmentRootView;
    
    public static InputUserInfoFragment newInstance() {
        return new InputUserInfoFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned first because every setup method below reads its views through this field.
        fragmentRootView = inflater.inflate(R.layout.fragment_input_user_info, container, false);
        
        ImageView bgImage = (ImageView)fragmentRootView.findViewById(R.id.input_bg);
        TableLayout table = (TableLayout)fragmentRootView.findViewById(R.id.input_table);
        table.setBackgroundResource(R.drawable.input_table);
        
        ImageView backButton = (ImageView)fragmentRootView.findViewById(R.id.input_back_button);
        backButton.setOnClickListener(this);
        ImageView postButton = (ImageView)fragmentRootView.findViewById(R.id.post_button);
        postButton.setOnClickListener(this);
        
        // テーマに応じて画像設定
        ThemeManager themeManager = ThemeManager.getInstance(getActivity());
        KisekaeTheme theme = themeManager.getCurrentSettingTheme();
        // Only the "room" category gets the room background; any other category string falls to
        // the nature one.
        if (themeManager.getCategoryTypeFromThemeId(theme.getId()).equals("room")) {
            bgImage.setImageResource(R.drawable.input_room_bg);
        } else {
            bgImage.setImageResource(R.drawable.input_nature_bg);
        }

        setupDescription();
        // Defaults have to be set before setupTextViews, which writes these fields into the labels
        // and formats the birthday.
        setupDefaultUserInfo();
        setupTextViews();
        setupClickListener();
        
        return fragmentRootView;
    }
    
    /**
     * 保存済みのユーザ情報があれば取得して初期値に含める。なければ適当に埋める。
     */
    private void setupDefaultUserInfo() {
        ZeroContentsUser user = ZeroContentsUser.getSharedUser();
        
        // For a registered user the labels come from the stored sex and blood group objects rather
        // than from the arrays above.
        if (user.isRegisteredUser() == true) {
            currentSexType = user.getSex().getName();
            // The registered birthday goes through toCalendar, so a string it cannot parse raises
            // IllegalArgumentException here, during view creation.
            currentBirthday = toCalendar(user.getBirthday());
            currentBloodgroup = user.getBloodgroup().getName();
        } else {
            // When nothing is registered, the defaults are 女性, 1 January 1990 and A型.
            currentSexType = SEX_LIST[1];
            currentBirthday = new GregorianCalendar(1990, Calendar.JANUARY, 1);
            currentBloodgroup = BLOODGROUP_LIST[0];
        }
    }

    private void setActionbarTitle() {
        Calendar cal = Calendar.getInstance();

        // Calendar.MONTH is zero-based, so January reads 0 and is shown as 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String week = DAY_OF_WEEK[cal.get(Calendar.DAY_OF_WEEK)];

        // Example: Friday 5 March gives month 3, day 5 and week "(金)", passed as format arguments
        // to the title string resource.
        String title = getString(R.string.fortunetelling_title, month, day, week);
        activity.setTitle(title);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.sendScreenName("占い　ユーザ情報登録");
        activity.showActionBar();
        setActionbarTitle();
        activity.setNavigationDrawerEnabled(true);
        activity.setNavigationDrawerSwipeEnabled(true);
    }

    @Override
    protected String beforeView() {
        return null;
    }
    
    private void setupClickListener() {
        TableRow sexRow = (TableRow)fragmentRootView.findViewById(R.id.sex_row);
        TableRow birthdayRow = (TableRow)fragmentRootView.findViewById(R.id.birthday_row);
        TableRow bloodgroupRow = (TableRow)fragmentRootView.findViewById(R.id.bloodgroup_row);
        
        // All three rows share this fragment as listener; onClick tells them apart by view id.
        sexRow.setOnClickListener(this);        
        birthdayRow.setOnClickListener(this);        
        bloodgroupRow.setOnClickListener(this);        
    }

    private void setupDescription() {
        String description   = "基本情報を\n"
                             + "入力すると5種類の\n"
                             + "占いを全部見れるよ";
        TextView tv = (TextView)fragmentRootView.findViewById(R.id.input_description);
        tv.setText(description);
    }
    
    private void setupTextViews() {
        TextView sexSelect = (TextView)fragmentRootView.findViewById(R.id.sex_select);
        sexSelect.setText(currentSexType);
        TextView bloodgroupSelect = (TextView)fragmentRootView.findViewById(R.id.bloodgroup_select);
        bloodgroupSelect.setText(currentBloodgroup);
        
        setBirthdaySelectText();
    }
    
    @Override
    public void onBackPressed() {
        // Leaves without posting; a new instance of this fragment starts again from
        // setupDefaultUserInfo.
        activity.setView(DivinationFragment.getFragmentTag(), DivinationFragment.newInstance());
    }
    
    public static String getFragmentTag() {
        return TAG;
    }
    
    @Override
    public void onClick(View v) {
        // The back and post buttons registered in onCreateView are also routed through this
        // switch.
        switch (v.getId()) {
        case R.id.sex_row:
            showPickerDialog(SEX_LIST, "性別", onClickListenerSex());
            break;
        case R.id.birthday_row:
            showDatePickerDialog();
            break;
        case R.id.bloodgroup_row:
            showPickerDialog(BLOODGROUP_LIST, "血液型", onClickListenerBloodgroup());
            break;
        case R.id.input_back_button:
            // Same navigation as onBackPressed, leaving without saving.
            activity.setView(DivinationFragment.getFragmentTag(), DivinationFragment.newInstance());
            break;
        case R.id.post_button:
            postUserInput();
            break;
        default:
            break;
        }
    }
    
    private void showPickerDialog(String[] item_list, String title, DialogInterface.OnClickListener listener) {
        // 選択項目リスト
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        // リストを作成しセットする
        builder.setItems(item_list, listener);

        // 表示
        builder.show();
    }
    
    private DialogInterface.OnClickListener onClickListenerSex() {
        return new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in the array given to setItems, so indexing the same array
                // yields the tapped label.
                currentSexType = SEX_LIST[which];
                
                TextView sexSelect = (TextView)fragmentRootView.findViewById(R.id.sex_select);
                sexSelect.setText(currentSexType);
            }
        };
    }
    
    private DialogInterface.OnClickListener onClickListenerBloodgroup() {
        return new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same index mapping as the sex dialog, applied to BLOODGROUP_LIST.
                currentBloodgroup = BLOODGROUP_LIST[which];
                
                TextView bloodgroupSelect = (TextView)fragmentRootView.findViewById(R.id.bloodgroup_select);
                bloodgroupSelect.setText(currentBloodgroup);
            }
        };
    }
    
    private void showDatePickerDialog() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like GregorianCalendar's, so they pass through
                // unchanged.
                currentBirthday = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                setBirthdaySelectText();
            }
        };

        // The dialog opens on the current birthday; Calendar.DATE is the same field as
        // DAY_OF_MONTH.
        DatePickerDialog dialog = new DatePickerDialog(
                activity,
                listener,
                currentBirthday.get(Calendar.YEAR),
                currentBirthday.get(Calendar.MONTH),
                currentBirthday.get(Calendar.DATE));
        dialog.show();
    }
    
    private void setBirthdaySelectText() {
        // Calendarを"yyyy年M月d日"形式の文字列に変換
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年M月d日", Locale.JAPAN);
        
        TextView birthdaySelect = (TextView)fragmentRootView.findViewById(R.id.birthday_select);
        // Example: 1 January 1990 is shown as 1990年1月1日, with no zero padding on month or day.
        birthdaySelect.setText(formatter.format(currentBirthday.getTime()));
    }

    private String formatBirthdayToApiStyle() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
        // Example: 1 January 1990 becomes "19900101"; the month and day are padded to two digits.
        return formatter.format(currentBirthday.getTime());
    }

    private String formatBloodgroupToApiStyle() {
        // Compares by reference against the array entries: A型 to AB型 map to "1" to "4", and a
        // value that is not one of these array elements falls to the final "1".
        return (currentBloodgroup == BLOODGROUP_LIST[0]) ? "1" :
               (currentBloodgroup == BLOODGROUP_LIST[1]) ? "2" :
               (currentBloodgroup == BLOODGROUP_LIST[2]) ? "3" :
               (currentBloodgroup == BLOODGROUP_LIST[3]) ? "4" : "1";
    }

    private String formatSexTypeToApiStyle() {
        // Only the 男性 array element maps to "1"; every other value, including 女性, yields "2".
        return (currentSexType == SEX_LIST[0]) ? "1" :
               (currentSexType == SEX_LIST[1]) ? "2" : "2";
    }
    
    /**
     * The update is tried first. Only when it fails is the user created, then fetched with
     * showUser, and only then does the screen move on. A failed create or showUser is printed and
     * shown as a connection error. The user stays on this screen.
     */
    private void postUserInput() {
        // The arguments (user id, fixed client name, birthday, blood group and sex codes) are
        // evaluated now; the same values are computed again inside onFailure for the create call.
        ZeroContentsClient.getSharedClient().updateUser(new OnUpdateUserListener() {
            
            @Override
            public void onSuccess(ZeroContentsUser user) {
                moveToDivinationFragment();
            }
            
            @Override
            public void onFailure(int statusCode, String body) {
                // Update failure is only logged; the create call below decides whether the user
                // sees an error.
                System.out.println("onFailure: statusCode = " + statusCode + " body = " + body);
                
                // 更新に失敗した場合はユーザを新規作成する
                ZeroContentsClient.getSharedClient().createUser(new OnCreateUserListener() {
                    
                    @Override
                    public void onSuccess() {
                        // After creating, the user is fetched by the same id before the screen
                        // changes.
                        ZeroContentsClient.getSharedClient().showUser(new OnShowUserListener() {
                            
                            @Override
                            public void onSuccess(ZeroContentsUser user) {
                                moveToDivinationFragment();
                            }
                            
                            @Override
                            public void onFailure(int statusCode, String body) {
                                System.out.println("onFailure: statusCode = " + statusCode + " body = " + body);
                                // The toast shows the connection error title string; the screen
                                // stays, so the user can post again.
                                Toast.makeText(activity, activity.getString(R.string.connection_error_title), Toast.LENGTH_LONG).show();
                            }
                        }, DataManager.sharedManager().userId());
                    }
                    
                    @Override
                    public void onFailure(int statusCode, String body) {
                        System.out.println("onFailure: statusCode = " + statusCode + " body = " + body);
                        Toast.makeText(activity, activity.getString(R.string.connection_error_title), Toast.LENGTH_LONG).show();
                    }
                }, DataManager.sharedManager().userId(),
                        "zero-mirror-android",
                        formatBirthdayToApiStyle(),
                        formatBloodgroupToApiStyle(),
                        formatSexTypeToApiStyle());
            }
        }, DataManager.sharedManager().userId(),
                "zero-mirror-android",
                formatBirthdayToApiStyle(),
                formatBloodgroupToApiStyle(),
                formatSexTypeToApiStyle());
    }

    
    private void moveToDivinationFragment() {
        activity.setView(DivinationFragment.getFragmentTag(), DivinationFragment.newInstance());
    }
    /**
     * 日付文字列をCalendarに変換します。
     * "/"も"-"も含まない場合は先頭8桁をyyyyMMddとして扱います。
     * それ以外は "_/-:. " で分割し、年月日時分秒ミリ秒の順に解釈します。
     * 変換できない文字列の場合はIllegalArgumentExceptionとします。
     *
     * @param strDate 日付文字列
     * @return 日付をCalendar形式で返します。
     */
    public static Calendar toCalendar(String strDate) {
        // format returns "yyyy/MM/dd", optionally followed by time parts, so the fixed offsets
        // below apply: year at 0-4, month at 5-7, day at 8-10.
        String s = format(strDate);

        Calendar cal = Calendar.getInstance();
        // With leniency off, an out-of-range field such as month 13 raises
        // IllegalArgumentException when the calendar next computes its time, not at set.
        cal.setLenient(false);
        int yyyy, MM, dd, HH, mm, ss, SSS;
        yyyy = Integer.parseInt(s.substring(0, 4));
        MM = Integer.parseInt(s.substring(5, 7));
        dd = Integer.parseInt(s.substring(8, 10));

        HH = cal.get(Calendar.HOUR_OF_DAY);
        mm = cal.get(Calendar.MINUTE);
        ss   = cal.get(Calendar.SECOND);
        SSS  = cal.get(Calendar.MILLISECOND);

        // clear resets every field, so fields not set afterwards are zero; a date-only string
        // yields midnight in the default time zone.
        cal.clear();
        cal.set(yyyy, MM - 1, dd);
        int len = s.length();
        // Length picks the format: 10 is date only, 16 adds hours and minutes, 19 adds seconds and
        // 23 adds milliseconds, and any other length throws. Example: "1990/01/05 12:30" has
        // length 16.
        switch (len) {
            case 10 : // yyyy/MM/dd 形式の場合
                break;
            case 16: // yyyy/MM/dd HH:mm 形式の場合
                HH = Integer.parseInt(s.substring(11, 13));
                mm = Integer.parseInt(s.substring(14, 16));
                cal.set(Calendar.HOUR_OF_DAY, HH);
                cal.set(Calendar.MINUTE, mm);
                break;
            case 19: // yyyy/MM/dd HH:mm:ss 形式の場合
                HH = Integer.parseInt(s.substring(11, 13));
                mm = Integer.parseInt(s.substring(14, 16));
                ss = Integer.parseInt(s.substring(17, 19));
                cal.set(Calendar.HOUR_OF_DAY, HH);
                cal.set(Calendar.MINUTE, mm);
                cal.set(Calendar.SECOND, ss);
                break;
            case 23: // yyyy/MM/dd HH:mm:ss.SSS 形式の場合
                HH = Integer.parseInt(s.substring(11, 13));
                mm = Integer.parseInt(s.substring(14, 16));
                ss = Integer.parseInt(s.substring(17, 19));
                SSS = Integer.parseInt(s.substring(20, 23));
                cal.set(Calendar.HOUR_OF_DAY, HH);
                cal.set(Calendar.MINUTE, mm);
                cal.set(Calendar.SECOND, ss);
                cal.set(Calendar.MILLISECOND, SSS);
                break;
            default : //サポート外
                throw new IllegalArgumentException("引数の文字列["+s+"]は日付文字列に変換できません");
        }
        return cal;
    }


    private static String format(String strDate) {
        String formatString = "";
        // Fewer than eight non-blank characters cannot hold yyyyMMdd, so such input and null are
        // rejected before any substring is taken.
        if (strDate == null || strDate.trim().length() < 8) {
            throw new IllegalArgumentException("引数の文字列["+strDate+"]は日付文字列に変換できません");
        } else {
            String s = strDate.trim();
            String yyyy, MM, dd, HH, mm, ss, SSS;
            // No slash or dash means a compact form: exactly 8 characters is yyyyMMdd, otherwise
            // one separator character is expected after the date and between the time parts.
            if ((s.indexOf("/") == -1 && s.indexOf("-") == -1)) {
                if (s.length() == 8) {
                    yyyy = s.substring(0, 4);
                    MM = s.substring(4, 6);
                    dd = s.substring(6, 8);
                    formatString = yyyy + "/" + MM + "/" + dd;
                } else {
                    yyyy = s.substring(0, 4);
                    MM = s.substring(4, 6);
                    dd = s.substring(6, 8);
                    // Example: "19900105 12:30:45" reads 12 at 9-11, 30 at 12-14 and 45 at 15-17,
                    // giving "1990/01/05 12:30:45", length 19.
                    HH = s.substring(9, 11);
                    mm = s.substring(12, 14);
                    ss = s.substring(15, 17);
                    formatString = yyyy + "/" + MM + "/" + dd + " " + HH + ":" + mm + ":" + ss;
                }
            } else {
                // Underscore, slash, dash, colon, dot and space all split the parts; runs of
                // delimiters count as one, so no empty token is produced.
                StringTokenizer token = new StringTokenizer(s, "_/-:. ");
                StringBuffer result = new StringBuffer();
                int i = 0;
                while (token.hasMoreTokens()) {
                    String temp = token.nextToken();
                    // Token position decides the field; tokens after the seventh reach the empty
                    // default and are dropped.
                    switch(i) {
                        case 0:
                            //yyyyを扱う場合
                            yyyy =  fillString(s, temp, "L", "20", 4);
                            result.append(yyyy);
                            break;
                        case 1:
                            // MMを扱う場合
                            MM =  fillString(s, temp, "L", "0", 2);
                            result.append("/" + MM);
                            break;
                        case 2:
                            // ddを扱う場合
                            dd =  fillString(s, temp, "L", "0", 2);
                            result.append("/" + dd);
                            break;
                        case 3:
                            //HHを扱う場合
                            HH =  fillString(s, temp, "L", "0", 2);
                            result.append(" " + HH);
                            break;
                        case 4:
                            // mmを扱う場合
                            mm =  fillString(s, temp, "L", "0", 2);
                            result.append(":" + mm);
                            break;
                        case 5:
                            // ssを扱う場合
                            ss =  fillString(s, temp, "L", "0", 2);
                            result.append(":" + ss);
                            break;
                        case 6:
                            // Sを扱う場合
                            SSS =  fillString(s, temp, "R", "0", 3);
                            result.append("." + SSS);
                            break;
                        default :
                    }
                    i++;
                }
                formatString = result.toString();
            }
        }
        return formatString;
    }

    /**
     * 指定した文字列を指定桁数にして返します。
     * @param strDate 元の日付文字列(エラーメッセージ用)
     * @param value 文字列
     * @param position L：左側に補完 R：右側に補完
     * @param addStr 補完に使う文字列
     * @param len 必要な桁数
     * @return 補完後の文字列
     * @exception IllegalArgumentException
     *            ・文字列の桁数が長すぎです。 ・補完する文字列の指定が不正です。
     */
    private static String fillString(String strDate, String value, String position, String addStr, int len) {
        // A part longer than its width, such as a five-digit year, is rejected with the whole
        // input in the message.
        if (value.length() > len) {
            throw new IllegalArgumentException("引数の文字列["+strDate+"]は日付文字列に変換できません");
        } else {
            return fillString(value, position, len, addStr);
        }
    }

    private static String fillString(String value, String position, int len, String addStr) {
        // Empty padding would never lengthen the buffer, so the loop below could not end; it is
        // rejected before the loop.
        if (addStr == null || addStr.length() == 0) {
            throw new IllegalArgumentException("挿入する文字列の値が不正です。addStr=" + addStr);
        }
        String s = (value == null) ? "" : value;
        StringBuffer buffer = new StringBuffer(s);
        int sum;
        while (len > buffer.length()) {
            // position is matched case-insensitively; anything other than "l" pads on the right.
            if (position.equalsIgnoreCase("l")) {
                sum = buffer.length() + addStr.length();
                // When a full copy would overshoot, only the leading part of the padding that fits
                // is inserted: "5" padded with "20" to width 4 goes "205", then "2205".
                if (sum > len) {
                    addStr = addStr.substring(0,
                            addStr.length() - (sum - len));
                    buffer.insert(0, addStr);
                } else {
                    buffer.insert(0, addStr);
                }
            } else {
                buffer.append(addStr);
            }
        }
        // Right padding can overshoot, as "12" padded with "00" to width 3 gives "1200" before
        // being cut to "120"; left padding is trimmed above so it lands exactly on len.
        return (buffer.length()== len) ?  buffer.toString() :
                                          buffer.toString().substring(0, len);
    }
}
