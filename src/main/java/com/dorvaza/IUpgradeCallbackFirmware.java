/*
 * Callbacks reporting firmware download success and upgrade success or failure.
 */
package com.dorvaza;

public interface IUpgradeCallbackFirmware{
	public void onDownloadSucceed();
	public void onUpgradeSucceed();
	public void onUpgradeFail();
}
