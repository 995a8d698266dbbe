/*
 * Receives a dropdown row's selection as account and password, or its deletion as account and list
 * position.
 */
package garmevik.jedigames.platform;

interface DropdownListCallback {

	void chooseCallback(String account,String pwd);

	void deleteCallback(String account, int position);
}
