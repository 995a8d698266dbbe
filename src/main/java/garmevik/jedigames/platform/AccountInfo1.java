package garmevik.jedigames.platform;

/**
 * Immutable holder for one saved row shown by DropdownAdapter1. The password is kept as given.
 */
class AccountInfo1 {

	private String mAccount;
	private String mPwd;
	private String mLastLoginTime;
	public AccountInfo1(String account, String pwd, String lastLoginTime) {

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
