package be;

import android.content.Context;

/**
 * 提供应用类型(不同马甲包)；没有提供者时用资源 app_type 的值
 */
public interface AppTypeProvider {

    /**
     * Supplies the int that resource app_type would otherwise give.
     */
    int getAppType(Context context);
}
