package com.pelrorex.entity;

/**
 * One device found by the Bluetooth scan.
 */
public class BlueTooth {
	/**
	 * 设备名称
	 */
	private String name;
	/**
	 * 设备地址
	 */
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
