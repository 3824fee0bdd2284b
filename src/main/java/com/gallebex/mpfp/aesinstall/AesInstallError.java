package com.gallebex.mpfp.aesinstall;

/**
 * Body of an HTTP 420 reply of the AES install call: {"data":{"description":"..."}}. Read with
 * Gson.
 */
public class AesInstallError {

	private Data data;

	public AesInstallError() {
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * The data of an AES error: its description.
	 */
	public static class Data {

		private String description;

		public Data() {
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}
}
