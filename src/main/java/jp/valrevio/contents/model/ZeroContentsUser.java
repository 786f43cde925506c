/*
 * Keeps the user key, birthday, blood group and sex as strings in the app's default
 * SharedPreferences, reached through one process-wide instance. setupZeroContentsUser must run
 * before getSharedUser returns anything but null. The two enums are stored by their id strings,
 * and the convert methods turn ids back into enums. It also derives a birthday and a blood group
 * from the SHA-256 hex of the user key joined with today's date, so for the same key the results
 * stay the same for the whole day.
 */
package jp.valrevio.contents.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ZeroContentsUser {
	
	// Attribute Constant
	private static final String ZAC_USER_KEY = "zac_user_key";
	/**
	 * Every value under these keys goes through putString in saveKeyAndValue, so enums are stored
	 * as id text such as "2".
	 */
	private static final String ZAC_BIRTHDAY_KEY = "zac_birthday_key";
	private static final String ZAC_BLOODGROUP_KEY = "zac_bloodgroup_key";
	private static final String ZAC_SEX_KEY = "zac_sex_key";
	
	// DataMember
	private Context mContext;
	/**
	 * Stays null until setupZeroContentsUser runs; after that it is never replaced.
	 */
	private static ZeroContentsUser sharedUser;


	private ZeroContentsUser(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call creates the instance; later calls, even with another context, are
	 * ignored.
	 */
	public static void setupZeroContentsUser(Context context) {
		if (sharedUser == null) {
			sharedUser = new ZeroContentsUser(context);
		}
	}

	public static ZeroContentsUser getSharedUser() {
		return sharedUser;
	}

	// for UserKey
	public String getUserKey() {
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Gives null when no key has been saved yet.
		return data.getString(ZAC_USER_KEY, null);
	}

	// setter
	public void setUserKey(String userKey) {
		saveKeyAndValue(ZAC_USER_KEY, userKey);
	}

	// for Birthday
	public String getBirthday() {
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(mContext);
		return data.getString(ZAC_BIRTHDAY_KEY, null);
	}

	// setter
	public void setBirthday(String birthday) {
		saveKeyAndValue(ZAC_BIRTHDAY_KEY, birthday);
	}

	// for Bloodgroup
	public Bloodgroup getBloodgroup() {
		String bloodgroupId = PreferenceManager.getDefaultSharedPreferences(mContext).getString(ZAC_BLOODGROUP_KEY, null);
		if (bloodgroupId == null) {
			return null;
		}

		// The stored id is parsed back to an int; an id outside 1 to 4 maps to null.
		return convertToBloodgroup(Integer.parseInt(bloodgroupId));
	}

	// setter
	public void setBloodgroup(Bloodgroup bloodgroup) {
		// The argument must not be null, because its id is read before saving.
		saveKeyAndValue(ZAC_BLOODGROUP_KEY, bloodgroup.getId());
	}

	// for Sex
	public Sex getSex() {
		String sexId = PreferenceManager.getDefaultSharedPreferences(mContext).getString(ZAC_SEX_KEY, null);
		if (sexId == null) {
			return null;
		}

		return convertToSex(Integer.parseInt(sexId));
	}

	// setter
	public void setSex(Sex sex) {
		saveKeyAndValue(ZAC_SEX_KEY, sex.getId());
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk later, so a getter
	 * called right after sees the new value.
	 */
	private void saveKeyAndValue(String key, String value) {
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = data.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	/**
	 * 登録されているかどうかを返す
	 * @return 登録されていたらtrue, 登録されていなかったらfalse
	 */
	public boolean isRegisteredUser() {
		// 生年月日、血液型、性別が登録されているかを検索
		boolean isRegistered = false;
		// Gives true only when the birthday, blood group and sex of the shared instance are all
		// non-null.
		ZeroContentsUser user = ZeroContentsUser.getSharedUser();
		if (user.getBirthday() != null &&
			user.getBloodgroup() != null &&
			user.getSex() != null) {
			isRegistered = true;
		}
		return isRegistered;
	}
	
	/*
	 * Convert
	 */
	public static Bloodgroup convertToBloodgroup(int bloodgroupId) {
		// Maps 1 to A, 2 to B, 3 to O and 4 to AB, matching the enum ids; any other value gives
		// null.
		Bloodgroup bloodgroup = 
			(bloodgroupId == 1) ? Bloodgroup.A :
			(bloodgroupId == 2) ? Bloodgroup.B :
			(bloodgroupId == 3) ? Bloodgroup.O :
			(bloodgroupId == 4) ? Bloodgroup.AB : null;
		return bloodgroup;
	}
	
	/**
	 * Maps 1 to MALE and 2 to FEMALE, matching the enum ids; any other value gives null.
	 */
	public static Sex convertToSex(int sexId) {
		Sex sex =
			(sexId == 1) ? Sex.MALE : 
			(sexId == 2) ? Sex.FEMALE : null;
		return sex;
	}
	
	
	/*
	 * randomly generated
	 */
	
	/**
	 * １日単位でユニークな、ランダムに生成された日付を取得
	 * @return 文字列として１日単位でユニークな誕生日を取得 (yyyyMMdd)
	 */
	public String createOneDayUniqueRandomBirthday() {
		
		// Example: if the first five hex digits parse to 730, then 730 % 365 + 1 = 1, and the
		// result is yesterday; the offset always lies between 1 and 365 days back.
		String hash = createOneDayUniqueHex();
		
		// 生成したハッシュから5桁取り出し
		int targetStringInt = Integer.parseInt(hash.substring(0, 5), 16);
		// 1 to 365 days
		int daysBack = targetStringInt%365+1;
		
		// from current date, go back 1 to 365 days
		Calendar targetDate = Calendar.getInstance();
		targetDate.add(Calendar.DATE, daysBack * -1);
		
		return formatDate(targetDate);
	}
	
	/**
	 * １日単位でユニークな、ランダムに生成された血液型を取得
	 * @return １日単位でユニークな血液型 e.g. A型
	 */
	public Bloodgroup createOneDayUniqueRandomBloodgroup() {
		// Reads hex digits 4 to 6, which share digit 4 with the birthday's digits. Example: "006"
		// parses to 6, and 6 % 4 + 1 = 3, which gives O.
		String hash = createOneDayUniqueHex();
		
		// 生成したハッシュから３桁取り出し
		int targetStringInt = Integer.parseInt(hash.substring(4, 7), 16);
		// 1from 4 blood groups
		int bloodgroupId = targetStringInt%4+1;
		
		// bloodgroupId is always 1 to 4, so the result is never null.
		return convertToBloodgroup(bloodgroupId);
	}
	
	private String createOneDayUniqueKey() {
		// The key changes when the local date changes, so each user key gives one fixed hash per
		// calendar day.
		return getUserKey() + "-" + formatDate(Calendar.getInstance());
	}
	
	private static String formatDate(Calendar cal) {
		// ja_JP, not ja_JP_JP, which would select the Japanese imperial calendar and its era year.
		Locale japaneseLocale = new Locale("ja", "JP");

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", japaneseLocale);
		return dateFormat.format(cal.getTime());
	}
	
	private String createOneDayUniqueHex() {
		String oneDayUniqueKey = createOneDayUniqueKey();
		// The SHA-256 hex is always 64 characters, so the fixed substrings the callers take always
		// exist.
		String oneDayUniqueStr = encryptStr(oneDayUniqueKey);
		return oneDayUniqueStr;
	}
	
	/**
	 * Returns the SHA-256 digest of the string's bytes in the platform default charset, as
	 * lowercase hex with two characters per byte.
	 */
	private static String encryptStr(String baseStr) {

		MessageDigest md = null;
		
		StringBuffer buffer = new StringBuffer();
		
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			System.out
				.println("指定された暗号化アルゴリズムがありません");
		}
		
		// ダイジェスト(文字列の暗号化文字列)を求める
		// (1)暗号化対象の文字列をbyte型配列に変換する
		md.update(baseStr.getBytes());
		
		// (2)文字列のハッシュ値を計算する
		byte[] valueArray = md.digest();
		
		// (3)結果を文字列に変換する
		for (int i = 0; i < valueArray.length; i++) {
			// 符号あり整数を符号なし整数に変換
			String tmpStr = Integer.toHexString(valueArray[i] & 0xFF);
			
			// 16進数の場合、一桁のとき前に0を足す
			if (tmpStr.length() == 1) {
				// Example: the byte 0x0a gives "a", which is padded to "0a" so that every byte
				// takes exactly two characters.
				buffer.append('0').append(tmpStr);
			}
			// 文字列に追加
			else {
				buffer.append(tmpStr);
			}
		}
		
		return buffer.toString();
	}
	
	/*
	 * Bloodgroup Enum
	 */
	public enum Bloodgroup {
		
		/**
		 * These ids are what the preferences store, and they must match the 1 to 4 mapping in
		 * convertToBloodgroup.
		 */
		A("1"),
		B("2"),
		O("3"),
		AB("4");
		
		private final String id;
		
		private Bloodgroup(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
		
		/**
		 * The Japanese display label is chosen by id.
		 */
		public String getName() {
			return (id.equals("1")) ? "A型" :
						(id.equals("2")) ? "B型" : 
						(id.equals("3")) ? "O型" :
						(id.equals("4")) ? "AB型" : null;
		}
	}
	
	/*
	 * Sex Enum
	 */
	public enum Sex {
		/**
		 * These ids are stored in the preferences, and they must match convertToSex.
		 */
		MALE("1"),
		FEMALE("2");
		
		private final String id;
		
		private Sex(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
		
		/**
		 * The Japanese display label is chosen by id.
		 */
		public String getName() {
			return (id.equals("1")) ? "男性" : 
						(id.equals("2")) ? "女性" : null;
		}
	}
}
