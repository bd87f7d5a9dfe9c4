/*
 * Builds the absolute paths of the folders and files the app keeps on storage, from a set of
 * static, non-final directory strings. A static block first derives them from the external storage
 * root plus a folder name that depends on the package. initBasePath later rebuilds them from a
 * root chosen through stored preferences, writability checks and storage adapters, using one of
 * two layouts. Most getters join these strings at call time, so a path read before initBasePath
 * runs uses the static-block layout. createDirs makes the folders of whichever layout is current,
 * and a small file in each online book's folder holds an auto-buy flag.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.content.AesHelper;
import app.content.UrlHashUtil;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.FilePathManager;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.Category;
import com.pelverix.model.Special;
import com.pelverix.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static state and static methods; initBasePath can rewrite every directory field
 * except allIntentDownloadDir.
 */
public class PathUtil {

    private static final String TAG=PathUtil.class.getSimpleName();

    /**
     * Storage root, always ending in "/": the static block appends one and initBasePath adds one
     * when missing. It is public and reassigned by initBasePath, so readers see whichever root was
     * set last.
     */
    public static String externalDir = null;
    /**
     * app数据根目录
     */

    private static String appDir = null;
    /**
     * 缓存目录
     */
    private static String cacheDir = null;

    public static String confDir = null;

    /**
     * 书本的解压路径
     */
    private static String booksUnzipDir = null;
    /**
     * 书籍封面存储目录
     */
    public static String coverDir = null;

    /**
     * Holds per-book .key and .kinfo2 files plus the device, import and advert/extra config data
     * files.
     */
    private static String keyDir = null;

    /**
     * Neither tempDir nor tempCoverDir is made by createDirs.
     */
    public static String tempDir=null;

    public static String tempCoverDir=null;

    public static String fontsDir=null;

    /**
     * The fonts folder, the same as fontsDir.
     */
    public static String FONTS_DIR=null;

    private static String wallpaperDir=null;

    public static String splashDir=null;

    /**
     * Lives inside confDir and is rebuilt with it, so the database moves whenever confDir does.
     */
    public static String dbFile=null;

    private static String onlineDir = null;
    /**
     * Set only by the static block, so it stays under the device's external storage root even
     * after initBasePath moves every other folder.
     */
    public static String allIntentDownloadDir=null;

    static{
        // Default layout: every folder sits under <root>/AIReader/, with an extra package-suffix
        // folder for collect_all builds, and the data folders use dot-prefixed names. E.g. root /s
        // gives appDir /s/AIReader/ and dbFile /s/AIReader/.conf/ireader.db.
        externalDir= Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
        // getAppDirName reads the package name through SupperApplication.getInstance(), so this
        // block needs the application instance when the class first loads.
        appDir=externalDir+ getAppDirName();
        cacheDir=appDir+"cache/";
        confDir=appDir+".conf/";
        booksUnzipDir=appDir+".books_unzip/";
        coverDir=appDir+".cover/";
        keyDir=appDir+".keydir/";
        tempDir=appDir+".temp/";
        tempCoverDir=appDir+".temp_cover/";
        // Both names are assigned in one statement, here and in both branches of initBasePath, so
        // they hold the same folder.
        FONTS_DIR=fontsDir=appDir+"fonts/";
        wallpaperDir=appDir+"wallpaper/";
        splashDir=appDir+"splash/";
        dbFile=confDir+"ireader.db";
        onlineDir=appDir+"online/";
        allIntentDownloadDir=externalDir+"AllIntentDownload/";
    }

    public static String getOnlineDir() {
        return onlineDir;
    }

    /**
     * Built from appDir on each call rather than stored, so it follows the current layout;
     * createDirs does not make it.
     */
    public static String getUploadDir(){
        return getAppDir()+"upload/";
    }

    /**
     * Returns the folder name under the root, with a trailing slash. It is "AIReader/" unless the
     * build is collect_all with a non-empty package suffix, in which case it is
     * "AIReader/<suffix>/". E.g. package a.b.reader is collect_all and gives "AIReader/reader/".
     */
    public static String getAppDirName(){

        String dirName="AIReader"+"/";
        if(getAppType()==AppType.collect_all){
            String typeTag=getPackageSuffix();
            if(StringUtil.isNotEmpty(typeTag)){
                dirName="AIReader"+"/"+typeTag+"/";
            }
        }
        return dirName;
    }

    /**
     * Returns false for a null, blank or missing path and when canWrite throws. It returns true
     * only for an existing path the process may write.
     */
    private static boolean isWritable(String dir){
        boolean ret=false;
        if(dir==null||dir.trim().length()==0) return false;
        File testFile=new File(dir);
        if(!testFile.exists()) return false;
        try{
            ret=new File(dir).canWrite();
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Lists the candidate places for a .did file in a fixed order. The first is in confDir as it
     * stands at this call, and the others are four fixed folders under the device storage root.
     */
    public static List<String> getDidFilePaths(){
        List<String> ret=new ArrayList<String>();
        ret.add(confDir+".did");
        // Reads the device root directly instead of externalDir, so these four entries ignore the
        // root chosen by initBasePath.
        String rootDir= Environment.getExternalStorageDirectory()+"/";
        ret.add(rootDir+".system/.did");
        ret.add(rootDir+".SystemConfig/.did");
        ret.add(rootDir+"Android/.did");
        ret.add(rootDir+"data/.did");
        return ret;
    }

    /**
     * Chooses the root folder, stores it in preferences and rebuilds the directory fields from it.
     * The isAddOn518 flag picks the layout: true gives the flat layout with undotted names, false
     * keeps the AIReader layout with dotted names. Any exception is only printed, and fields
     * already reassigned before it keep their new values.
     */
    public static void initBasePath(Context context){

        try{

            // May be null or empty when nothing has been stored yet; the branches below replace it
            // or keep it.
            String basePath = AppPreferences.getAppRootDir();

            boolean isAddOn518=false;
            // The flag is true when no version code is stored (0) or the code is 518 or above.
            // Below 518, only the two API 23+ cases that follow turn it on. E.g. a stored 300
            // leaves it false, while 0 or 600 makes it true.
            int firsInstallVersionCode=AppPreferences.getLastInstallVersionCode();
            if(firsInstallVersionCode!=0&&firsInstallVersionCode<518){
                // For code 516 on API 23+, the flag turns on only if the lower-cased first-install
                // channel matches one of the listed names, also lower-cased. The map serves as a
                // case-insensitive set.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&firsInstallVersionCode==516){
                    Map<String,String> firstChannelSet=new HashMap<String, String>();
                    String firstInstallChannel=AppPreferences.getFirstChannelName();
                    firstInstallChannel= StringUtil.toLowerCase(firstInstallChannel);
                    String[] pcMarkets={"AIReader_google","AIReader_QQ","AIReader_anzhi","AIReader_gfan"
                            ,"AIReader_meizu","AIReader_sougou","AIReader_MM","AIReader_aliyun",
                            "AIReader_luoshi","AIReader_youyi","AIReader_huawei","AIReader_xiaomi"};
                    for (String marketName:pcMarkets){
                        firstChannelSet.put(StringUtil.toLowerCase(marketName),"");
                    }
                    if(firstChannelSet.containsKey(firstInstallChannel)){
                        isAddOn518=true;
                    }
                }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M
                        &&firsInstallVersionCode==515&&getAppType()== AppType.collect_all){ //5.1.5 6.0
                    isAddOn518=true;
                }
            }else{
                isAddOn518=true;
            }

            // Saved before any root is chosen, so the flag is stored even if a later step throws.
            AppPreferences.setAddOn518Above(isAddOn518);

            if(isAddOn518){
                // A writable stored root (the files dir, or the root the books were moved to) is
                // kept; else the files dir is used, and an empty one leaves the stored root.
                String tempPath=FilePathManager.getInstance().getFilesDir();
                if(StringUtil.isNotEmpty(tempPath)&&!isWritable(basePath)){
                    basePath=tempPath;
                }
            }else{

                // AIReader layout: a null, blank or unwritable stored root starts a scan of the
                // storage adapters, which takes the first writable path. If none is writable,
                // basePath keeps its old value, which may still be null.
                boolean shouldFindSdcard=false;
                if(basePath==null||basePath.trim().length()==0){
                    shouldFindSdcard=true;
                }else if(!isWritable(basePath)){
                    shouldFindSdcard=true;
                }

                if(shouldFindSdcard){
                    List<AdapterFactory.AdapterItem2> adapters = AdapterFactory.getInstance().getAdapters(context);
                    for(AdapterFactory.AdapterItem2 ai:adapters){
                        if(isWritable(ai.getPath())){
                            basePath=ai.getPath();
                            break;
                        }
                    }
                }
            }
            // A null root leaves every field unchanged. Any non-null root is saved and used even
            // if it is not writable; an empty string becomes the root "/".
            if(basePath!=null){
                externalDir=basePath;
                // Stored exactly as chosen, without the trailing slash added below.
                AppPreferences.setAppRootDir(basePath);
                if(!externalDir.endsWith("/")){
                    externalDir+="/";
                }
                // Flat layout: the root itself becomes appDir and folder names lose their leading
                // dot. cacheDir comes from FilePathManager instead of a folder under appDir. E.g.
                // root /x/files gives confDir /x/files/conf/ and dbFile /x/files/conf/ireader.db.
                if(isAddOn518){
                    appDir=externalDir;
                    cacheDir= FilePathManager.getInstance().getCacheDir()+"/";
                    booksUnzipDir=appDir+"books_unzip/";
                    coverDir=appDir+"cover/";
                    keyDir=appDir+"keydir/";
                    tempDir=appDir+"temp/";
                    tempCoverDir=appDir+"temp_cover/";
                    FONTS_DIR=fontsDir=appDir+"fonts/";
                    wallpaperDir=appDir+"wallpaper/";
                    splashDir=appDir+"splash/";
                    confDir=appDir+"conf/";
                    dbFile=confDir+"ireader.db";
                    onlineDir=appDir+"online/";
                }else{
                    // Same names as the static block, but placed under the chosen root.
                    appDir=externalDir+ getAppDirName();
                    cacheDir=appDir+"cache/";
                    booksUnzipDir=appDir+".books_unzip/";
                    coverDir=appDir+".cover/";
                    keyDir=appDir+".keydir/";
                    tempDir=appDir+".temp/";
                    tempCoverDir=appDir+".temp_cover/";
                    FONTS_DIR=fontsDir=appDir+"fonts/";
                    wallpaperDir=appDir+"wallpaper/";
                    splashDir=appDir+"splash/";
                    confDir=appDir+".conf/";
                    dbFile=confDir+"ireader.db";
                    onlineDir=appDir+"online/";
                }
            }
            LogUtil.i(TAG,"basePath="+basePath);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Makes the ten folders of the layout current at call time, so calling it before initBasePath
     * makes the default-layout folders. tempDir, tempCoverDir and the upload, install and
     * pdfplugin folders are not made here.
     */
    public static void createDirs() {
        IOUtil.mkDir(appDir);
        IOUtil.mkDir(cacheDir);
        IOUtil.mkDir(booksUnzipDir);
        IOUtil.mkDir(coverDir);
        IOUtil.mkDir(keyDir);
        IOUtil.mkDir(fontsDir);
        IOUtil.mkDir(wallpaperDir);
        IOUtil.mkDir(splashDir);
        IOUtil.mkDir(confDir);
        IOUtil.mkDir(onlineDir);
    }

    public static String getConfigDataPath() {
        return splashDir + "config.data";
    }

    /**
     * Keeps only the text after the last "/" and appends "x". A URL with no "/" is used whole,
     * since lastIndexOf gives -1. E.g. a URL ending in /img/s.png gives <splashDir>s.pngx.
     */
    public static String getSplashPath(String url) {
        url=url.substring(url.lastIndexOf("/")+1);
        return splashDir+url+"x";
    }

    public static String getCacheDir(){
        return cacheDir;
    }

    public static String getReaderApkPath(){
        return cacheDir+"reader_new.apk";
    }

    public static String getSpeechApkPath(){
        return cacheDir+"SpeechService.apk";
    }

    public static String getHotkeysPath() {
        return cacheDir+"hotkeys.dat";
    }

    public static String getSpecialCoverPath(Special special) {
        return cacheDir+"spec_"+special.getSeriesID()+".jpgx";
    }

    public static String getCategoryCoverPath(Category category) {
        return cacheDir+"category_"+category.getId()+".jpgx";
    }

    /**
     * Names the file by the MD5 of the icon URL, so the same URL maps to the same file. The file
     * goes in confDir, not cacheDir.
     */
    public static String getUserIconPath(User user) {
        String url=user.getUserIconURL();
        String fileName= MD5Util.toMd5(url);
        return confDir+ "user_" +fileName+".jpgx";
    }

    public static String getTempTxtPath(){
        return cacheDir+"000_TEMP.TXT";
    }

    public static String getTempJpgPath() {
        return cacheDir+"000_TEMP.jpg";
    }

    /**
     * 获取书单数据链接
     * @param sortID
     * @param tagsName
     * @return
     */
    public static String getBookListPath(int sortID,String tagsName) {
        // Both key parts go into the name as given; e.g. tag "love" and sort 2 give
        // book_list_love_2.dat in cacheDir.
        return cacheDir+"book_list_"+tagsName+"_"+sortID+".dat";
    }

    public static String getSpecialListPath(int sortID){
        return cacheDir+"special_list_"+sortID+".dat";
    }

    public static String getReleatedListPath(String tag){
        return cacheDir+"releated_list_"+tag+".dat";
    }

    public static String getWallpaperPath() {
        return wallpaperDir+"wallpaper.jpgx";
    }

    public static String getBookCoverPath(Book book){
        return getBookCoverPath(book.getBookID());
    }

    public static String getBookCoverPath(String bookId){
        // No dot is inserted before the suffix: book ID 123 gives <coverDir>123jpgx.
        // getBookImagePath, getCacheImagePath and getCacheFilePath name their files the same way.
        return coverDir+bookId+"jpgx";
    }

    public static String getBookImagePath(Book book){
        return cacheDir+book.getBookID()+"jpgx";
    }

    public static String getCacheImagePath(String key) {
        return cacheDir+key+"jpgx";
    }

    public static String getPushRemoveIdListPath() {
        return confDir+"push_remove_id_list.dat";
    }

    public static String getBookCoverFilePath(Book book) {
        String url=book.getBookCoverURL();
        return getCoverFilePathFromUrl(url);
    }

    /**
     * Appends "x" unless the lower-cased name already ends in jpgx, pngx or jpegx, so a.jpg
     * becomes a.jpgx while A.JPGX stays. A null name gives "nullx", since += on a null String
     * appends the text "null".
     */
    public static String getCoverFilePathFromUrl(String url) {
        String fileName=StringUtil.getFileName(url);
        String fl=fileName==null?null:fileName.toLowerCase();
        if(fl==null||!(fl.endsWith("jpgx")||fl.endsWith("pngx")||fl.endsWith("jpegx"))){
            fileName+="x";
        }
        return coverDir+fileName;
    }

    public static String getAppDir(){
        return appDir;
    }

    /**
     * 获取pdf插件路径
     * @return
     */
    public static String getPdfPluginPath(){
        return getAppDir()+"pdfplugin/IReaderPdfPlugin.apk";
    }

    /**
     * 安装APK时获取路径
     * @param md5
     * @return
     */
    public static String getInstallApkPath(String md5){
        return getAppDir()+"install/"+md5+".apk";
    }

    /**
     * Same value as getAppDir; in the flat layout this is the root itself.
     */
    public static String getAppRootDir() {
        return appDir;
    }

    public static String getBooksUnzipDir(){
        return booksUnzipDir;
    }

    /**
     * TXT and PDFV2 books live directly in appDir. Every other type, PDF included, gets its own
     * folder booksUnzipDir/<bookID>/.
     */
    public static String getBookDir(Book book){
        Book.BookType bookType=book.getBookType();
        if(bookType==Book.BookType.TXT){
            return getAppRootDir();
        }if(bookType==Book.BookType.PDFV2){
            return getAppRootDir();
        }else{
            return getBooksUnzipDir()+book.getBookID()+"/";
        }
    }

    /**
     * Drops one trailing slash, then replaces the last segment with the current time in
     * milliseconds. E.g. /a/b/c/ gives /a/b/<millis>, and a path with no "/" becomes just the
     * millis. Two calls within the same millisecond return the same path.
     */
    public static String buildUniquePath(String path){
        if(path.endsWith("/")){
            path=path.substring(0,path.length()-1);
        }
        int lastSep=path.lastIndexOf("/");
        path=path.substring(0,lastSep+1)+System.currentTimeMillis();
        return path;
    }

    public static String getKeyDir() {
        return keyDir;
    }

    public static String getDeviceFilePath(){
        return keyDir+"DEVICE.txt";
    }

    public static String getImportDataPath() {
        return keyDir+"import.dat";
    }

    public static String getAdvSelfConfigPath() {
        return keyDir+"adv_self_config.dat";
    }

    public static String getAdvUmengConfigPath(){
        return keyDir+"adv_umeng_config.dat";
    }

    public static String getExtraConfigPath(){
        return keyDir+"extra_config.dat";
    }

    /**
     * Uses the book's own nbk value when it is non-empty; otherwise, including for a null book,
     * the path comes from AesHelper.
     */
    public static String getBookStoragePath(Book book) {
        if(book!=null&& StringUtil.isNotEmpty(book.getNbk()))
            return book.getNbk();
        return AesHelper.getBookPath(book);
    }

    /**
     * TXT goes through getTxtBookPath, and PDF gets its folder from getBookDir. EPUB, PDFV2, EBK2
     * and UMD use a file named after the URL in appDir. UNKNOW is logged and returns null, as does
     * any other type.
     */
    public static String getBookFilePath(Book book) {
        Book.BookType bookType=book.getBookType();
        String ret =null;
        if(bookType==Book.BookType.TXT){
            ret=getTxtBookPath(book);
        }else if(bookType==Book.BookType.EPUB){
            ret=getEpubBookPath(book);
        }else if(bookType==Book.BookType.PDF){
            ret=getBookDir(book);
        }else if(bookType==Book.BookType.PDFV2||bookType==Book.BookType.EBK2||bookType==Book.BookType.UMD){
            ret=getEpubBookPath(book);
        }else if(bookType==Book.BookType.UNKNOW){
            LogUtil.w(TAG,"UnKnow BookType,book.id="+book.getBookID()+" book.title="+book.getBookTitle());
        }
        return ret;
    }

    /**
     * Keeps the URL's file name in appDir. A suffix starting with .yltxt (any case) gets ".yltxte"
     * appended to the whole name, e.g. a.yltxt gives <appDir>a.yltxt.yltxte. The name must contain
     * a dot, since lastIndexOf -1 makes substring throw.
     */
    public static String getTxtBookPath(Book book) {
        String fileName=book.getBookURL();
        fileName=StringUtil.getFileName(fileName);
        String fileNameSurffix=fileName.substring(fileName.lastIndexOf("."));
        String extName="";
        if(fileNameSurffix.toLowerCase().startsWith(".yltxt")){
            extName=".yltxte";
        }
        String path=getAppRootDir()+fileName+extName;
        return path;
    }

    /**
     * Falls back from the URL's file name to that of the temporary import path, then to "unknow",
     * so the returned path always ends in a non-blank name.
     */
    public static String getEpubBookPath(Book book) {
        String fileName=book.getBookURL();
        fileName=StringUtil.getFileName(fileName);
        if(fileName==null||fileName.trim().length()==0){
            String tmpFilePath=book.getTmpImportFilePath();
            fileName=StringUtil.getFileName(tmpFilePath);
        }
        if(fileName==null||fileName.trim().length()==0){
            fileName="unknow";
        }
        String path=getAppRootDir()+fileName;
        return path;
    }

    /**
     * 获取广告地址
     * @param locationItem
     * @return
     */
    public static String getAdvLocationPath(AdvertLocationItem locationItem) {
        // The name is a hash of the cover URL, so the same URL maps to the same cached file.
        String fileName= UrlHashUtil.hash(locationItem.getCoverUrl());
        return cacheDir+"adv_loc_"+fileName+".x";
    }

    /**
     * 获取kinfo文件路径
     * @param bookURL
     * @return
     */
    public static String getKinfoPath(String bookURL){
        // Returns null when the URL yields no name; otherwise it is the lower-cased last URL
        // segment plus ".kinfo2", in keyDir.
        String kinfoFileName=getFileNameFromUrl(bookURL);
        if(kinfoFileName==null){
            return null;
        }
        String kinfoFilePath=getKeyDir()+kinfoFileName+".kinfo2";
        return kinfoFilePath;
    }

    /**
     * 获取阅读信息数据文件
     * @return
     */
    public static String getBookReadRecordPath(){
        return confDir+"book_read_record.conf";
    }

    /**
     * 获取书签文件地址
     * @return
     */
    public static String getBookMarkPath(){
        return confDir+"book_mark.conf";
    }

    /**
     * 获取分组文件地址
     * @return
     */
    public static String getBookGroupPath(){
        return confDir+"book_group.conf";
    }

    /**
     * 获取用户信息文件保存地址
     * @return
     */
    public static String getUserConfPath(){
        return confDir+"user.conf";
    }

    /**
     * Trims and lower-cases the URL, then returns the text after the last "/". It returns null for
     * null or blank input, for a URL ending in "/" and for one with no "/". E.g. "a/B.TXT" gives
     * "b.txt".
     */
    public static String getFileNameFromUrl(String url){
        String ret=null;
        if(url!=null&&url.trim().length()>0){
            url=url.trim().toLowerCase();
            if(!url.endsWith("/")){
                int pos=url.lastIndexOf("/");
                if(pos>=0){
                    ret=url.substring(pos+1);
                }
            }
        }
        return ret;
    }

    public static String getXpathPath(){
        return onlineDir+"xpath.dat";
    }

    /**
     * 获取在线小说书籍存放目录.
     * @param bookID
     * @return
     */
    public static String getOnlineBookDir(String bookID){
        return onlineDir+bookID+"/";
    }

    /**
     * Names the folder by hashing twice: the ID's hashCode is wrapped as "_<n>_", and that
     * string's own hashCode is used, which may be negative. The same ID always yields the same
     * folder.
     */
    private static String getHashedOnlineDir(String bookID) {
        String tmpBookID="_"+bookID.hashCode()+"_";
        int hashCode=String.valueOf(tmpBookID).hashCode();
        return onlineDir+hashCode+"/";
    }

    public static String getOnlineBookFile(String bookID,String chapterIndex){
        return getOnlineBookDir(bookID)+chapterIndex+".dat";
    }
    /**
     * Hashes the chapter ID the same two-step way and places <hash>.dat3 in the book's hashed
     * folder, not in getOnlineBookDir.
     */
    public static String getHashedChapterPath(String bookId, String tmpChapterId) {
        String tmpChapterIdTemp="_"+tmpChapterId.hashCode()+"_";
        int chapterHash=String.valueOf(tmpChapterIdTemp).hashCode();
        return getHashedOnlineDir(bookId)+chapterHash+".dat3";
    }

    public static String getChapterInfoListPath(String bookID){
        return getOnlineBookDir(bookID)+"chapter_info_list.online";
    }

    public static String getChapterReadRecordPath(String bookID){
        return getOnlineBookDir(bookID)+"chapter_info_read_record.online";
    }

    public static String getBuyedListPath(String bookID) {
        return getOnlineBookDir(bookID)+"buyed_list.dat";
    }

    public static String getBuyFlagAutoPath(String bookID){
        return getOnlineBookDir(bookID)+"buy_flag_auto.dat";
    }

    /**
     * Makes the book's online folder first so the write has a place to go. Any failure is only
     * printed, so the caller cannot tell whether the flag was saved.
     */
    public static void setBuyFlagAuto(String bookID,boolean ret){
        try{
            String file=PathUtil.getBuyFlagAutoPath(bookID);
            IOUtil.mkDir(PathUtil.getOnlineBookDir(bookID));
            IOUtil.saveFileForText(file,ret?"1":"0");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only if the flag file exists, is a non-empty regular file and reads exactly "1". A
     * missing file, "0" or a read error gives false.
     */
    public static boolean isBuyFlagAuto(String bookID){
        boolean ret=false;
        String file=PathUtil.getBuyFlagAutoPath(bookID);
        File fileObj=new File(file);
        if(fileObj.exists()&&fileObj.length()!=0&&fileObj.isFile()){
            try{
                String text=IOUtil.getFileForText(file);
                if("1".equals(text)){
                    ret=true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static String getHomeInfosPath(int pos) {
        return cacheDir+"home_infos_"+pos+".dat";
    }

    public static String getHomeInfosNewPath(int pos) {
        return cacheDir+"home_infos_new_"+pos+".dat";
    }

    public static String getBobbyTagsPath() {
        return cacheDir+"bobby_tags.dat";
    }

    /**
     * 获取已购地址
     * @param filter
     * @return
     */
    public static String getBuyedPath(String filter) {
        return cacheDir+filter+"_buyed.dat";
    }

    public static String getUmengUserCenterCfgPath() {
        return cacheDir+"umeng_user_center_cfg.dat";
    }

    /**
     * The text after the last "."; for "com.pelverix" this is "pelverix".
     */
    public static String getPackageSuffix(){
        String packageName= SupperApplication.getInstance().getPackageName();
        String[] packageNameSegment=packageName.split("\\.");
        // An empty array comes only from a name made entirely of dots, since split drops trailing
        // empty strings; a name with no dot returns itself.
        if(packageNameSegment.length==0) return "";
        return packageNameSegment[packageNameSegment.length-1];
    }

    /**
     * Only the exact package "com.pelverix", ignoring case, is shuxiang; other packages whose
     * last segment starts with "market" are market_other, and all the rest are collect_all.
     */
    public static AppType getAppType(){
        String packageName=SupperApplication.getInstance().getPackageName();
        String shuXiangPackageName="com.pelverix";
        if(packageName.length()== shuXiangPackageName.length()
                &&packageName.equalsIgnoreCase(shuXiangPackageName)){
            return AppType.shuxiang;
        }else{
            // E.g. com.x.market2 gives market_other, while com.x.reader gives collect_all.
            if(getPackageSuffix().startsWith("market")){
                return AppType.market_other;
            }
            return AppType.collect_all;
        }
    }

    /**
     * Picked from the package name by getAppType. It decides the extra folder in getAppDirName and
     * the code-515 case of initBasePath.
     */
    public enum AppType {
        shuxiang,//书香自己
        collect_all,//全渠道
        market_other// 其他
    }

    public static String getConfDir() {
        return confDir;
    }

    public static String getMyCategoryLstPath(){
        return getConfDir()+"my_category_lst.dat";
    }

    public static String getConfFilePath(String fileName){
        return getConfDir()+fileName+".dat";
    }

    /**
     * Reads the device root on each call, ignoring the root chosen by initBasePath.
     */
    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory()+"/";
    }

    /**
     * 数据库备份文件，在应用目录内，随应用目录一起打进备份zip
     */
    public static String getBackupDbPath() {
        return getAppDir()+".backup/ireader.db";
    }

    /**
     * Puts the zip directly in the device storage root, outside appDir. A "/" is added only when
     * the root is non-empty and lacks one.
     */
    public static String getBackupZipPath (){

        String zipName=StringUtil.toLowerCase("backup_sx_yj.zip");

        String rootDir = Environment.getExternalStorageDirectory().getPath();
        StringBuilder sb=new StringBuilder(rootDir);

        if(StringUtil.isNotEmpty(sb.toString())&&!sb.toString().endsWith("/")){
            sb.append("/");
        }
        return sb.toString()+zipName;
    }

    public static String getCacheFilePath(String fileName) {
        return cacheDir+fileName+"jpgx";
    }

    // ---- names some callers use for the paths above

    public static String getTempDir() {
        return tempDir;
    }

    public static String getImageCacheDir() {
        return cacheDir;
    }

    /**
     * ID-based cover path, as opposed to the URL-based getSdBookCoverPath.
     */
    public static String getCoverCachePath(Book book) {
        return getBookCoverPath(book);
    }

    /**
     * The cover named after its URL (getBookCoverFilePath), the second place a cover may be found.
     */
    public static String getSdBookCoverPath(Book book) {
        return getBookCoverFilePath(book);
    }

    /**
     * The picture the user chose as reading background (the wallpaper file).
     */
    public static String getReadBgImagePath() {
        return getWallpaperPath();
    }

    /**
     * The book's info file (JSON of the book next to its key), as BookDownloadRoboTask writes it.
     */
    public static String getBookInfoPath(String bookURL) {
        return getKinfoPath(bookURL);
    }

    /**
     * The file the reader reads: getBookFilePath (for PDF the folder of its pages).
     */
    public static String getContentPath(Book book) {
        return getBookFilePath(book);
    }

    /**
     * Where a downloaded book is unpacked: getBookDir.
     */
    public static String getUnzipDir(Book book) {
        return getBookDir(book);
    }

    /**
     * The encrypted key file of a book in the key folder.
     */
    public static String getKeyFilePath(Book book) {
        return keyDir + book.getBookID() + ".key";
    }

    /**
     * A downloaded chapter of an online book (getOnlineBookFile).
     */
    public static String getChapterFilePath(String bookID, String chapterId) {
        return getOnlineBookFile(bookID, chapterId);
    }

    /**
     * Auto-buy of the next chapters of a book (novel, comic or audio): the buy_flag_auto file.
     */
    public static String getAutoBuyFlagPath(String bookID) {
        return getBuyFlagAutoPath(bookID);
    }

    /**
     * isAutoBuy, isAutoBuyEnabled and isAutoPay all read the same buy_flag_auto file, and both
     * setters write it, so a change through any name shows in all of them.
     */
    public static boolean isAutoBuy(String bookID) {
        return isBuyFlagAuto(bookID);
    }

    public static boolean isAutoBuyEnabled(String bookID) {
        return isBuyFlagAuto(bookID);
    }

    public static void setAutoBuy(String bookID, boolean autoBuy) {
        setBuyFlagAuto(bookID, autoBuy);
    }

    public static String getAutoPayFilePath(String bookID) {
        return getBuyFlagAutoPath(bookID);
    }

    public static boolean isAutoPay(String bookID) {
        return isBuyFlagAuto(bookID);
    }

    public static void setAutoPay(String bookID, boolean autoPay) {
        setBuyFlagAuto(bookID, autoPay);
    }
}
