/*
 * Holds one lock entry parsed by Gson from a JS JSON string; the field names match the JSON keys,
 * and the device id and key drive matching and opening.
 */
package io.dcloud.feature.bluetooth;

public class BluetootjBean {

	private String TBAA11_ID_;
	private String DEVICE_ID_;
	private String DEVICE_KEY_;

	public String getTBAA11_ID_() {
		return TBAA11_ID_;
	}

	public void setTBAA11_ID_(String tBAA11_ID_) {
		TBAA11_ID_ = tBAA11_ID_;
	}

	public String getDEVICE_ID_() {
		return DEVICE_ID_;
	}

	public void setDEVICE_ID_(String dEVICE_ID_) {
		DEVICE_ID_ = dEVICE_ID_;
	}

	public String getDEVICE_KEY_() {
		return DEVICE_KEY_;
	}

	public void setDEVICE_KEY_(String dEVICE_KEY_) {
		DEVICE_KEY_ = dEVICE_KEY_;
	}

}
