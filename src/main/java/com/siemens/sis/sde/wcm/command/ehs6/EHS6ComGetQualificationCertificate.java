/*
 * Builds a request package that sets command code 0x52 and writes no data bytes.
 */
package com.siemens.sis.sde.wcm.command.ehs6;

import com.siemens.sis.sde.wcm.command.EHS6Command;

public class EHS6ComGetQualificationCertificate extends EHS6Command
{

    public EHS6ComGetQualificationCertificate()
    {
        super(0x52);
    }

}
