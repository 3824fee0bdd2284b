package com.gallebex.mpfp.dod;

import java.util.List;

/**
 * Reply of the DOD document list call: documentsList.documentListItem holds the quotes, orders or
 * lists found.
 */
public class DodResponse {

	DocumentsList documentsList;

	public DodResponse() {
	}

	public DocumentsList getDocumentsList() {
		return documentsList;
	}

	public void setDocumentsList(DocumentsList documentsList) {
		this.documentsList = documentsList;
	}

	/**
	 * Holder of the document list.
	 */
	public static class DocumentsList {

		private List<DocumentListItem> documentListItem;

		public DocumentsList() {
		}

		public List<DocumentListItem> getDocumentListItem() {
			return documentListItem;
		}

		public void setDocumentListItem(List<DocumentListItem> documentListItem) {
			this.documentListItem = documentListItem;
		}
	}
}
