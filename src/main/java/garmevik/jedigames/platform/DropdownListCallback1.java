package garmevik.jedigames.platform;

interface DropdownListCallback1 {

	/**
	 * Receives the tapped row's account and password.
	 */
	void chooseCallback(String strEditContent,String strEditPwd);

	/**
	 * The position is the row index when the row was bound.
	 */
	void deleteCallback(String strEditContent, int position);
}
