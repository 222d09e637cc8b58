/*
 * Operations a screen implements so other code can read, write and focus controls by name, start
 * or stop a one-second timer, toast, finish, start activities by request code, and show connection
 * and device status.
 */
package com.ralnetra.litegoldpricemelon;

public interface InfView {
	public String funGetTextView(String strControlName);
	public void subSetTextView(String strControlName, String strData);
	public void subSetFocusView(String strControlName);

	public void subRunTimer1Sec();
	public void subStopTimer1Sec();

	public void subToast(String strData);

	public void subFinish();

	public void subStartActivityForResult(int intRequestCode);

	// UI callbacks
	public void subUiConnectedState(boolean booConnected);
	/**
	 * Receives a connection state value together with the device address it refers to.
	 */
	public void subUiBtsStatus(int intState, String strDeviceAddress);
	public void subUiDeviceStatus(boolean booSleepStatus, boolean booModePwStatus, long lngSerialNumber, String strDateMnf, String strWorkTime, String strStartTime, String strFirmwareVersion, String strModel);
    public void subUiDeviceGold(String strLine1, String strLine2, String strLine3);
}
