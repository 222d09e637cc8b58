package com.ralnetra.litegoldpricemelon;

/**
 * Screen operations used by the controlling logic. Controls are addressed by name strings, not by
 * view references.
 */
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
	public void subUiBtsStatus(int intState, String strDeviceName);
	public void subUiDeviceStatus(boolean booExternalAlarmStatus, boolean booInternalAlarmStatus, long lngAge, String strLed, String strCurrentTemp, String strPressure, String strRunVer, String strBuildDate);
    public void subUiDeviceGold(String strBuySpreadInt, String strSellSpreadInt, String strSpreadExtInt);
}
