package mobi.evraren.garsavex.util;

import mobi.evraren.garsavex.data.DocumentType;

/**
 * Turns a country's document type strings into DocumentTypes, in the same order.
 */
public class DocumentTypes {

    public static DocumentType[] getDocumentTypes(String[] docs) {
        DocumentType[] types = new DocumentType[docs.length];
        for (int i = 0; i < docs.length; i++) {
            types[i] = new DocumentType(docs[i]);
        }
        return types;
    }
}
