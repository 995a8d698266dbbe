package garmevik.jedigames.platform;

/**
 * Immutable holder for one saved row shown by PhoneDropdownAdapter. The password is kept as given.
 */
class PhoneAccountInfo {

	private String mAccount;
	private String mPwd;
	private String mLastLoginTime;
	public PhoneAccountInfo(String account, String pwd, String lastLoginTime) {

		this.mAccount = account;
		this.mPwd = pwd;
		this.mLastLoginTime=lastLoginTime;
	}

	public String getAccount() {
		return mAccount;
	}
	public String getPwd() {
		return mPwd;
	}
	public String getLastLoginTime(){
		return mLastLoginTime;
	}
}
