/*
 * Holds one user account as a Jackson-serializable bean and flattens it into rows of strings for
 * tabular output. The getters and setters only store fields. The two record methods read the
 * fields back through the getters, turn null into empty strings, and emit columns in the same
 * order as the matching static header array. A caller writes formatHeader() and then one
 * formatToRecord() row per account, or uses the simplified pair the same way.
 */
package soa.api.user;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * With NON_NULL, Jackson leaves out every field that is still null, so a partly filled account
 * serializes only the values that were set.
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
public class Account extends ResourceId {

	private String aplicationName		= null;
	private String userName				= null;
	private String email				= null;
	private List<Extra> extra			= null; 
	private String mobilePlatform		= null;
	private String mobileDeviceId		= null;
	private String mobileDevice			= null;
	private String mobileVersion		= null;
	private String mobileToken			= null;
	private String mobileAccessToken	= null;
	private String creationDate			= null;
	/**
	 * Only the getter and setter touch this field, and neither record method outputs it.
	 */
	private String Password				= null;
	/**
	 * In a record the whole array becomes a single cell, not one column per layer.
	 */
	private String[] layers 			= null;

	public String getAplicationName() {
		return aplicationName;
	}

	public void setAplicationName(String aplicationName) {
		this.aplicationName = aplicationName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilePlatform() {
		return mobilePlatform;
	}

	public void setMobilePlatform(String mobilePlatform) {
		this.mobilePlatform = mobilePlatform;
	}

	public String getMobileDeviceId() {
		return mobileDeviceId;
	}

	public void setMobileDeviceId(String mobileDeviceId) {
		this.mobileDeviceId = mobileDeviceId;
	}

	public String getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(String mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public String getMobileVersion() {
		return mobileVersion;
	}

	public void setMobileVersion(String mobileVersion) {
		this.mobileVersion = mobileVersion;
	}

	public String getMobileToken() {
		return mobileToken;
	}

	public void setMobileToken(String mobileToken) {
		this.mobileToken = mobileToken;
	}

	public String getMobileAccessToken() {
		return mobileAccessToken;
	}

	public void setMobileAccessToken(String mobileAccessToken) {
		this.mobileAccessToken = mobileAccessToken;
	}

	public String[] getLayers() {
		return layers;
	}

	public void setLayers(String[] layers) {
		this.layers = layers;
	}

	public List<Extra> getExtra() {
		return extra;
	}

	public void setExtra(List<Extra> extra) {
		this.extra = extra;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	@Override
	public String[] formatToRecord() {
		List<String> list = new ArrayList<String>();

		list.add( ( getResourceId()==null ? "" : getResourceId() ) );
		list.add( ( getMobilePlatform()==null ? "" : getMobilePlatform() ) );
		list.add( ( getMobileDevice()==null ? "" : getMobileDevice() ) );
		list.add( ( getMobileVersion()==null ? "" : getMobileVersion() ) );
		list.add( ( getCreationDate()==null ? "" : getCreationDate() ) );
		list.add( ( getMobileDeviceId()==null ? "" : getMobileDeviceId() ) );
		list.add( ( getMobileAccessToken()==null ? "" : getMobileAccessToken() ) );
		list.add( ( getMobileToken()==null ? "" : getMobileToken() ) );
		list.add( ( getUserName()==null ? "" : getUserName() ) );
		list.add( ( getEmail()==null ? "" : getEmail() ) );
		// A null array gives "", while a set one is rendered by Arrays.toString: {"a","b"} becomes
		// "[a, b]" and an empty array becomes "[]".
		list.add( ( getLayers()==null ? "" : java.util.Arrays.toString(getLayers()) ) );

		return list.toArray( new String[list.size()] );
	}

	/**
	 * Eight-column variant matching formatHeaderSimplified, with the same null-to-empty rule. It
	 * drops the device id, the mobile token and the layers, but keeps the access token.
	 */
	public String[] formatToRecordSimplified(){
		List<String> list = new ArrayList<String>();

		list.add( ( getResourceId()==null ? "" : getResourceId() ) );
		list.add( ( getMobilePlatform()==null ? "" : getMobilePlatform() ) );
		list.add( ( getMobileDevice()==null ? "" : getMobileDevice() ) );
		list.add( ( getMobileVersion()==null ? "" : getMobileVersion() ) );
		list.add( ( getCreationDate()==null ? "" : getCreationDate() ) );
		list.add( ( getMobileAccessToken()==null ? "" : getMobileAccessToken() ) );
		list.add( ( getUserName()==null ? "" : getUserName() ) );
		list.add( ( getEmail()==null ? "" : getEmail() ) );

		return list.toArray( new String[list.size()] );
	}

	/**
	 * Column names for formatToRecord. Position is the only link between a name and its value, so
	 * this array and that method must be edited together.
	 */
	public static String[] formatHeader(){
		return new String[] { "id", "MobilePlatform", "MobileDevice", "MobileVersion", "CreationDate", "MobileDeviceId", "MobileAccessToken" , "MobileToken", "UserName", "Email", "Layers" };
	}

	/**
	 * Headers for formatToRecordSimplified, in the same order as its eight values.
	 */
	public static String[] formatHeaderSimplified(){
		return new String[] { "id", "MobilePlatform", "MobileDevice", "MobileVersion", "CreationDate", "MobileAccessToken", "UserName", "Email" };
	}

}
