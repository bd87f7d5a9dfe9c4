/*
 * Loads the XPathModel list and finds one entry by partner name. fetchXPathModels is the shared
 * path. Without readServer it returns a local JSON file younger than four hours; otherwise it asks
 * the server and saves a non-empty answer to the file. An empty server answer falls back to the
 * older local list, and a server exception is rethrown only when no list is left. findXPathModel
 * searches that list first and forces a server read only when the partner is missing.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import api.BookApi;
import com.pelverix.base.BaseTask;
import com.pelverix.model.XPathModel;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class XPathListLoadTask extends BaseTask {

    @Inject
    BookApi onlineApi;

    public XPathListLoadTask(Context context) {
        super(context);
    }

    @Override
    protected int getRetryCount() {
        return 2;
    }

    @Override
    protected Object run() throws Exception {
        return loadXPathModels();
    }

    protected  List<XPathModel> loadXPathModels() throws Exception {
        return fetchXPathModels(onlineApi,false);
    }

    public static XPathModel findXPathModel(BookApi api,String partner) throws Exception {
        // Lowercased here, though findByPartner also compares ignoring case.
        String partner1= StringUtil.toLowerCase(partner);
        List<XPathModel> xpathModels=fetchXPathModels(api,false);
        XPathModel xPathModel= findByPartner(partner1,xpathModels);
        if(xPathModel==null){
            // With readServer true the file is not read, so there is no local fallback; a server
            // exception is thrown from here.
            xpathModels=fetchXPathModels(api,true);
            xPathModel= findByPartner(partner1,xpathModels);
        }
        return xPathModel;
    }

    private static XPathModel findByPartner(String partner,List<XPathModel> xpathModels){
        // A null or empty list yields null.
        if(xpathModels==null||xpathModels.size()==0)
            return null;
        for(XPathModel p:xpathModels){
            String partNew=StringUtil.toLowerCase(p.getPartner());
            // Entries with a null partner are skipped; the first match wins.
            if(partNew!=null&&partNew.equalsIgnoreCase(partner))
                return p;
        }
        return null;
    }

    public static List<XPathModel> fetchXPathModels(BookApi api,boolean readServer) throws Exception {
        String xPathFilePath = PathUtil.getXpathPath();
        List<XPathModel> localXpathModels = null;
        if(!readServer){
            File xpathFile = new File(xPathFilePath);
            Type xpathModelType = new TypeToken<List<XPathModel>>() {
            }.getType();
            if (xpathFile.exists() && xpathFile.length() > 0) {
                try {
                    String xpathText = IOUtil.getFileForText(xPathFilePath);
                    localXpathModels = GsonUtil.getGson().fromJson(xpathText, xpathModelType);
                } catch (Exception e) {
                    // A file that cannot be read or parsed is deleted, so it is not tried again.
                    IOUtil.deleteFile(xpathFile);
                }
            }
            if (localXpathModels != null && localXpathModels.size() > 0) {
                // 14,400,000 ms is four hours; a file 3 hours old (10,800,000 ms) is returned
                // without asking the server.
                long time_interval = 14400000L;
                long time = System.currentTimeMillis() - xpathFile.lastModified();
                if (time < time_interval) {
                    return localXpathModels;
                }
            }
        }
        List<XPathModel> remoteXpathModels=null;
        // The exception is held so the local fallback can be tried before giving up.
        Exception e=null;
        try {
            remoteXpathModels = api.getXpath();
        } catch (Exception ex) {
            e=ex;
        }
        // fall back to the local list when the server returns nothing
        boolean saveLocalFlag=true;
        if((remoteXpathModels==null||remoteXpathModels.size()==0)){
            if(localXpathModels!=null&&localXpathModels.size()>0){
                remoteXpathModels=localXpathModels;
                // The stale list is not saved again; that would renew the file's modified time and
                // make it count as fresh for another four hours.
                saveLocalFlag=false;
            }
        }
        if(remoteXpathModels==null||remoteXpathModels.size()==0){
            // With no list and no exception, the server's null or empty result is returned.
            if(e!=null) throw e;
        }else{
            if(saveLocalFlag){
                try {
                    // A failed save is ignored; the server list is still returned.
                    IOUtil.saveFileForText(xPathFilePath, GsonUtil.getGson().toJson(remoteXpathModels));
                } catch (Exception e1) {
                }
            }
        }
        return remoteXpathModels;
    }

}
