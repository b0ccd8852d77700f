/*
 * Holds one additional customer field definition as Gson decodes it from the
 * additionalCustomerFields response. AdditionalCustomerFieldsRequest parses a JSON array into an
 * array of these and stores it in Session. The Gson instance is built with no naming policy, and
 * these fields have no annotations. Each field name must therefore match its JSON key exactly, and
 * a renamed field silently keeps its default value.
 */
package de.obnebex.json;

public class AdditionalCustomerField {

	/**
	 * Because this is a primitive int, a missing or null id key decodes to 0 rather than null.
	 */
	private int id;

	private String name;

	private String keyName;

	private String description;

	/**
	 * The raw JSON string is kept as is, and no set of allowed values is checked here.
	 */
	private String type;

	/**
	 * Each boolean flag from here down defaults to false when its key is absent, so an absent key
	 * and false cannot be told apart.
	 */
	private boolean valueRequired;

	private boolean showInCalendar;

	private boolean showInDetailScreen;

	private boolean showInAppointmentEntry;

	private boolean visibleForCustomer;

	private boolean extendedOption;

	/**
	 * This is null when the key is absent, like every String field in this class.
	 */
	private String parentTab;

	private boolean appointmentSpecific;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isValueRequired() {
		return valueRequired;
	}

	public void setValueRequired(boolean valueRequired) {
		this.valueRequired = valueRequired;
	}

	public boolean isShowInCalendar() {
		return showInCalendar;
	}

	public void setShowInCalendar(boolean showInCalendar) {
		this.showInCalendar = showInCalendar;
	}

	public boolean isShowInDetailScreen() {
		return showInDetailScreen;
	}

	public void setShowInDetailScreen(boolean showInDetailScreen) {
		this.showInDetailScreen = showInDetailScreen;
	}

	public boolean isShowInAppointmentEntry() {
		return showInAppointmentEntry;
	}

	public void setShowInAppointmentEntry(boolean showInAppointmentEntry) {
		this.showInAppointmentEntry = showInAppointmentEntry;
	}

	public boolean isVisibleForCustomer() {
		return visibleForCustomer;
	}

	public void setVisibleForCustomer(boolean visibleForCustomer) {
		this.visibleForCustomer = visibleForCustomer;
	}

	public boolean isExtendedOption() {
		return extendedOption;
	}

	public void setExtendedOption(boolean extendedOption) {
		this.extendedOption = extendedOption;
	}

	public String getParentTab() {
		return parentTab;
	}

	public void setParentTab(String parentTab) {
		this.parentTab = parentTab;
	}

	public boolean isAppointmentSpecific() {
		return appointmentSpecific;
	}

	public void setAppointmentSpecific(boolean appointmentSpecific) {
		this.appointmentSpecific = appointmentSpecific;
	}

}
