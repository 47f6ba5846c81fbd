/*
 * Turns an SNMP string value, given as hexadecimal digit pairs, into readable text. While the
 * pairs are decoded to bytes, two checks run. The first asks whether every byte falls in a Latin-1
 * printable range. The second asks whether the bytes form valid Shift-JIS lead and trail pairs
 * with at least one kanji-range byte. Latin text is decoded as ISO-8859-1, Shift-JIS text as SJIS,
 * and anything else is returned as the original hex.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;

import java.io.UnsupportedEncodingException;

public class GenericStringHandler extends GenericDataCollectorHandler
{

    public String getParsedResponseStringI18N(String origRespStr)
    {
        int fg = 0;
        int sjis = 0;
        String parsedStringI18N = "";
        boolean anyKanji = false;
        try
        {
            byte origRespBytes[] = origRespStr.getBytes();
            // There is one byte per two hex digits, and an odd trailing digit is dropped. Example:
            // "4142" yields bytes 0x41 and 0x42, which pass the Latin check and decode to "AB".
            byte hexBytes[] = new byte[origRespBytes.length / 2];
            boolean latin = true;
            for(int i = 0; i < hexBytes.length; i++)
            {
                String val = origRespStr.substring(i * 2, i * 2 + 2);
                // A non-hex pair such as "He" throws here, and the outer catch then returns a copy
                // of the input.
                int nValue = Integer.parseInt(val, 16);
                hexBytes[i] = (byte)nValue;
                if(nValue >= 32 && nValue <= 127 || nValue >= 192 && nValue <= 255)
                    latin &= true;
                else
                    latin &= false;
                // fg tracks position in a Shift-JIS pair. At 0 a lead byte is expected, and a lead
                // in 128..159 or 223..254 sets fg so the next byte is checked as a trail.
                if(fg == 0)
                {
                    if(nValue > 127 && nValue < 160 || nValue > 222 && nValue < 255)
                    {
                        anyKanji = true;
                        fg = 1;
                    }
                    if(nValue < 32 || nValue > 254)
                        sjis = -1;
                    continue;
                }
                // Trail bytes below 63 or above 254 mark the data as not Shift-JIS. fg resets so
                // the following byte is read as a lead again.
                if(nValue > 160 && nValue < 224)
                    anyKanji = true;
                if(nValue < 63 || nValue > 254)
                    sjis = -1;
                fg = 0;
            }

            // An empty input gives no bytes and keeps latin true, so an empty string is returned.
            if(latin)
                try
                {
                    parsedStringI18N = new String(hexBytes, "ISO-8859-1");
                    return parsedStringI18N;
                }
                catch(UnsupportedEncodingException e)
                {
                    parsedStringI18N = new String(hexBytes);
                    return parsedStringI18N;
                }
            // Bytes that are neither all Latin-1 nor kanji-bearing Shift-JIS leave the value as
            // its hex text.
            if(sjis == -1 || !anyKanji)
                return origRespStr;
            try
            {
                parsedStringI18N = new String(hexBytes, "SJIS");
            }
            catch(UnsupportedEncodingException e)
            {
                parsedStringI18N = new String(hexBytes);
            }
        }
        catch(Exception e)
        {
            parsedStringI18N = new String(origRespStr);
        }
        return parsedStringI18N;
    }

    public PolledDataResponse parseRetrievedSNMPData(SnmpResponseVarBind vb, DCPolledItems dcObject)
    {
        String indexStr = "";
        try
        {
            indexStr = vb.getOid().substring(dcObject.getSNMPOid().length() + 1);
        }
        catch(StringIndexOutOfBoundsException e)
        {
            indexStr = "";
        }
        if(dcObject.getIndexInfo() == DCPolledItems.DC_INDEX_NONE)
            indexStr = "";
        PolledDataResponse thisResp = new PolledDataResponse(vb.getValue(), getParsedResponseStringI18N(vb.getValue()), indexStr, dcObject);
        thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
        return thisResp;
    }
}
