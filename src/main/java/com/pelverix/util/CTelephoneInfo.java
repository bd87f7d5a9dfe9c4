/*
 * Reads up to two device IMEI values and caches them, plain and as lowercase MD5 hashes, under the
 * keys "imei" and "imei2". getIMEIMap queries the telephony service, per slot through reflection
 * on dual-slot devices and otherwise through getDeviceId; initIMEI copies its result into both
 * static caches. getImeiMap and getImeiMapMd5 return the cached maps and trigger initIMEI whenever
 * their cache is empty.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTelephoneInfo implements Serializable
{

    private static final long serialVersionUID = 1L;

    private final static String TAG = CTelephoneInfo.class.getSimpleName();

    private CTelephoneInfo()
    {
    }

    /**
     * The second map holds the lowercase MD5 of each value in the first under the same key; both
     * are filled together and returned as they are, so every caller shares these instances.
     */
    private static final Map<String, String> imei_map = new HashMap<String, String>();
    private static final Map<String, String> imei_map_md5 = new HashMap<String, String>();

	private static Map<String, String> getIMEIMap(Context context)
    {
        Map<String, String> result = new HashMap<String, String>();
        TelephonyManager mTelephonyMgr = null;
        try
        {
            mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }

        if (mTelephonyMgr != null)
        {
            // The per-slot lookup runs only on API 23 or later with more than one slot; in every
            // other case result stays empty and the getDeviceId fallback below is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                int phoneCount = mTelephonyMgr.getPhoneCount();

                if (phoneCount > 1)
                {
                    try
                    {
                        Method getIMEI = TelephonyManager.class.getDeclaredMethod("getImei", new Class[] { Integer.TYPE });
                        getIMEI.setAccessible(true);
                        // valueList keeps only all-digit values, as numbers for sorting;
                        // valueList2 keeps every non-empty value in slot order.
                        List<BigInteger> valueList = new ArrayList<>();
                        List<String> valueList2 = new ArrayList<>();

                        for (int i = 0; i < phoneCount; i++)
                        {
                            String imei = (String)getIMEI.invoke(mTelephonyMgr, new Object[] { Integer.valueOf(i) });

                            if (!StringUtil.isEmpty(imei))
                            {
                                if (imei.matches("\\d+"))
                                {
                                    valueList.add(new BigInteger(imei));
                                }

                                valueList2.add(imei);
                            }
                        }
                        // Numeric sorting applies only when every slot gave a digit string, so the
                        // order does not follow slot numbering: slots returning "35" and "12"
                        // yield imei=12 and imei2=35. BigInteger also drops leading zeros, so
                        // "007" is stored as "7". Otherwise the first two non-empty values are
                        // used in slot order, and values beyond the second are never stored.
                        if (valueList.size() == phoneCount)
                        {
                            Collections.sort(valueList);

                            for (int i = 0; i < valueList.size(); i++)
                            {
                                if (i == 0)
                                {
                                    result.put("imei", valueList.get(i).toString());
                                }
                                else if (i == 1)
                                {
                                    result.put("imei2", valueList.get(i).toString());
                                }
                            }
                        }
                        else
                        {

                            for (int i = 0; i < valueList2.size(); i++)
                            {
                                if (i == 0)
                                {
                                    result.put("imei", valueList2.get(i));
                                }
                                else if (i == 1)
                                {
                                    result.put("imei2", valueList2.get(i));
                                }
                            }

                        }

                    }
                    catch (Exception ex)
                    {
                        // Every put happens after the loop, so an exception inside it leaves
                        // result empty and the fallback runs.
                        ex.printStackTrace();
                    }
                }
            }
            // Also reached when every slot returned an empty value; an empty device id leaves the
            // map empty.
            if (result.size() == 0)
            {
                String imei = mTelephonyMgr.getDeviceId();

                if (StringUtil.isNotEmpty(imei))
                {
                    result.put("imei", imei);
                }
            }
        }
        return result;
    }

    private static void initIMEI()
    {
        try
        {
            Map<String, String> imeiMap = getIMEIMap(SupperApplication.getInstance());
            for (Map.Entry<String, String> entry : imeiMap.entrySet())
            {
                String k=entry.getKey();
                String v=entry.getValue();
                imei_map.put(k,v);
                imei_map_md5.put(k, MD5Util.toMd5(v).toLowerCase());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static Map<String, String> getImeiMap()
    {
        Map<String, String> map;

        // An empty cache triggers initIMEI on every call, so on a device with no readable id each
        // call queries the telephony service again.
        if (imei_map.size() > 0)
        {
            map = imei_map;
        }
        else
        {
            initIMEI();
            map = imei_map;
        }
        return map;
    }

    public static Map<String, String> getImeiMapMd5()
    {
        Map<String, String> map;

        if (imei_map_md5.size() > 0)
        {
            map = imei_map_md5;
        }
        else
        {
            initIMEI();
            map = imei_map_md5;
        }
        return map;
    }

}
