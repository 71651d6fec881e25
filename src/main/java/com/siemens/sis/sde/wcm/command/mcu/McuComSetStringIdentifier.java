package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;

/**
 * Sets the string identifier used in transfer file names and mail subjects.
 */
public class McuComSetStringIdentifier extends McuCommand {

    /* Maximum length of the de-/serializable string identifier. */
    private static final int MAX_STRING_IDENTIFIER_LENGTH = 16;

    /* Value of current string identifier. */
    private static String identifier = "";

    /**
     * Creates an object of <code>McuComSetStringIdentifier</code> class.
     */
    public McuComSetStringIdentifier() {
	super(11);
    }

    /**
     * @see com.siemens.sis.sde.wcm.command.McuCommand#execute(byte[])
     */
    public Response execute(byte[] dataPackage) {

	if ((dataPackage.length - 4 - 2) > MAX_STRING_IDENTIFIER_LENGTH) {
	    return new EHS6ResStringIdentifierSet(false);
	}

	// limit to the maximum allowed string identifier length
	int dataLen = Math.min(dataPackage.length - 4 - 2,
		MAX_STRING_IDENTIFIER_LENGTH);

	// check if the string identifier contains terminating '0'
	for (int idx = 0; idx < dataLen; idx++) {
	    if (dataPackage[5 + idx] == 0) {
		dataLen = idx;
		break;
	    }
	}

	identifier = new String(dataPackage, 5, dataLen);

	return new EHS6ResStringIdentifierSet(!"".equals(identifier));
    }

    /**
     * Gets the string ID.
     * 
     * @return the current string ID.
     */
    public static String getIdentifier() {
	return identifier;
    }
}
