/*
 * Filter that leaves the parameter map unchanged and returns null.
 */
package app.http;

import java.lang.reflect.Type;
import java.util.Map;

public class NoOpParamFilter implements ParamFilter<Object>{

    private final String TAG="ParamFilterImpl";
    public NoOpParamFilter(){
    }

    @Override
    public Object filter(Map<String, Object> params,String retClassTypeName,Type retType) {
        return null;
    }
}
