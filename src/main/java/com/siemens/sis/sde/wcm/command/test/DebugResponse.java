/*
 * Response to the debug command, tagged with id 0x81 and built either from a fixed 6 and that id
 * or from the id and a success flag.
 */
package com.siemens.sis.sde.wcm.command.test;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Response to the debug command
 */
public class DebugResponse extends Response {

    public static final byte CMD_ID = (byte) 0x81;

    public DebugResponse(){
        super(6,DebugResponse.CMD_ID);
    }

    public DebugResponse(boolean result){
        super(DebugResponse.CMD_ID,result);
    }
}
