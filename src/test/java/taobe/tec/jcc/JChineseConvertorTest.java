package taobe.tec.jcc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JChineseConvertorTest {

    @Test
    public void s2tConvertsSimplifiedPhrase() throws Exception {
        assertEquals("書架上的小說", JChineseConvertor.getInstance().s2t("书架上的小说"));
    }
}
