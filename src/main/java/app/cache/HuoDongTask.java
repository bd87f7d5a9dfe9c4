/*
 * Picks at most one server activity the user has not been shown yet and records it in a JSON map
 * file of handled ids, so each activity is offered once. loadHuoDongList fetches the activity
 * list, reads the map through loadHandledIds, marks the first unknown id and writes the map back
 * through saveHandledIds. The static pair can also be used on its own to mark ids as handled.
 */
package app.cache;

import api.ApiClient;
import api.UserApi;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.HuoDongModel;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuoDongTask extends BaseTask<List<HuoDongModel>> {

    @Inject
    UserApi huoDongService;

    public HuoDongTask(Context context) {
        super(context);
    }

    /**
     * Returns null when no user id is stored, and otherwise a list that is empty if every fetched
     * activity is already in the map. Example: the server returns A and B and the file holds
     * {A:"-"}; the result is [B] and the file becomes {A, B}, so the next call returns an empty
     * list unless a new id appears.
     */
    public List<HuoDongModel> loadHuoDongList() throws Exception {
        String userid = "";
        User user = AppPreferences.getUser();
        if (user != null){
            userid = user.getUserID();
        }
        if (StringUtil.isEmpty(userid)) return null;

        List<HuoDongModel> huoDongModels = huoDongService.getActivities(userid, ApiClient.getChannelId(getContext()));

        Map<String, String> handles = loadHandledIds();

        ArrayList<HuoDongModel> unhand = new ArrayList<>();
        boolean needSave = false;
        if (huoDongModels != null&&huoDongModels.size()>0) {
            for (HuoDongModel huoDongModel : huoDongModels) {
                // Membership is checked by activity id against the keys of the stored map; only
                // the keys are consulted here.
                if (!handles.containsKey(huoDongModel.getId())) {
                    unhand.add(huoDongModel);
                    handles.put(huoDongModel.getId(),"-");
                    needSave = true;
                    // only the first unhandled activity is returned per load
                    break;
                }
            }
        }

        // The file is rewritten only when an id was added, so a load that finds nothing new writes
        // nothing.
        if (needSave){
            saveHandledIds(null,handles);
        }

        return unhand;
    }

    @Override
    public List<HuoDongModel> run() throws Exception {
        return loadHuoDongList();
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
    /**
     * Never returns null: a missing, empty or unparsable file yields an empty HashMap, so callers
     * may put into the result directly.
     */
    public static Map<String, String> loadHandledIds() {
        Map<String, String> result = null;
        String f=PathUtil.getAppDir() + "huo_dong_hand.txt";
        try {
            String json = FileUtil.getTextByFilePath(f);
            if (StringUtil.isNotEmpty(json)) {
                Gson gson = GsonUtil.getGson();
                result = gson.fromJson(json, new TypeToken<Map<String, String>>() {
                }.getType());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Assigning in finally covers both a thrown read or parse error and JSON that
            // deserialises to null.
            if (result == null) {
                result = new HashMap<>();
            }
        }
        return result;
    }

    /**
     * Merges ids into finMap, loading the stored map first when finMap is null, then overwrites
     * the file with the whole map; ids already present keep their value, and errors are only
     * printed.
     */
    public static void saveHandledIds(List<String> ids, Map<String, String> finMap) {
        String f=PathUtil.getAppDir() + "huo_dong_hand.txt";
        if (finMap == null) finMap = loadHandledIds();
        try {
            if (ids != null && ids.size() > 0) {
                for (String id : ids) {
                    if (!finMap.containsKey(id)) {
                        finMap.put(id, "-");
                    }
                }
            }
            Gson gson = GsonUtil.getGson();
            String json = gson.toJson(finMap);
            FileUtil.saveTextToFilePath(f, json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
