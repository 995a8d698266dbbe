/*
 * Holds one saved login entry as passed to the constructor: the account name, the password and the
 * last login time string. The dropdown adapter reads it back through the getters.
 */
package garmevik.jedigames.platform;

class AccountInfo {

	private String mAccount;
	private String mPwd;
	private String mLastLoginTime;
	public AccountInfo(String account, String pwd, String lastLoginTime) {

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
