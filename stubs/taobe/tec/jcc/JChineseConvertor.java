// Stand-in for taobe.tec.jcc.JChineseConvertor (not served): converts simplified Chinese to traditional, handing
// the work to the served opencc4j (com.github.houbb:opencc4j).
package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

public class JChineseConvertor {

    private static JChineseConvertor instance;

    private JChineseConvertor() {
    }

    /**
     * This stub never throws, unlike the library, which throws if loading fails.
     */
    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (instance == null) {
            instance = new JChineseConvertor();
        }
        return instance;
    }

    public String s2t(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return ZhConverterUtil.toTraditional(text);
    }
}
