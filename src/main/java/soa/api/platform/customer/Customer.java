/*
 * Holds a customer's name, tax code, extras, apps, creation date and enabled flag alongside the id
 * kept by ResourceId, and omits null fields from JSON through the NON_NULL rule. formatToRecord
 * flattens a customer into six strings in the column order given by formatHeader, writing empty
 * strings for null fields.
 */
package soa.api.platform.customer;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;
import soa.api.platform.core.AppInfo;

/**
 * A {@link Customer} bean.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Customer extends ResourceId {
	/**
	 * The name
	 */
	private String name = null;
	/**
	 * The tax code
	 */
	private String taxCode = null;
	/**
	 * The extra data
	 */
	private List<Extra> extra = null;
	/**
	 * The App Info
	 */
	private List<AppInfo> appList = null;
	/**
	 * The creation date
	 */
	private String creationDate = null;
	/**
	 * Check if enabled
	 */
	private String enabled = null;

	/**
	 * Constructor
	 */
	public Customer() {
		super();
	}

	/**
	 * Constructor
	 */
	public Customer(String customerId, String name, String taxCode, List<Extra> extra) {
		// appList, creationDate and enabled stay null here, so they are left out of JSON and come
		// out blank in records.
		setResourceId(customerId);
		this.name = name;
		this.taxCode = taxCode;
		this.extra = extra;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTaxCode() {
		return taxCode;
	}

	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	public List<Extra> getExtra() {
		return extra;
	}

	public void setExtra(List<Extra> extra) {
		this.extra = extra;
	}

	public List<AppInfo> getAppList() {
		return appList;
	}

	public void setAppList(List<AppInfo> appList) {
		this.appList = appList;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	@Override
	public String[] formatToRecord() {
		// The order of these adds must match formatHeader, or values land under the wrong column
		// names.
		List<String> list = new ArrayList<String>();
		list.add(getResourceId() == null ? "" : getResourceId());
		list.add(getName() == null ? "" : getName());
		list.add(getTaxCode() == null ? "" : getTaxCode());
		list.add(getCreationDate() == null ? "" : getCreationDate());
		list.add(getEnabled() == null ? "" : getEnabled());
		// A null list and an empty list both give an empty string.
		list.add(getAppList() == null ? "" : formatAppList());
		return list.toArray(new String[list.size()]);
	}

	private String formatAppList() {
		String res = "";
		for (AppInfo appInfo : getAppList()) {
			// Each name is followed by "; ", so apps named A and B give "A; B; " with a trailing
			// separator.
			res += appInfo.getName() + "; ";
		}
		return res;
	}

	public static String[] formatHeader() {
		return new String[] { "id", "name", "TaxCode", "CreationDate", "Enabled", "AppList" };
	}
}
