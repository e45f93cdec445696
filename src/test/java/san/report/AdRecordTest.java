package san.report;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdRecordTest {

    @Test
    public void sizeInfoKeepsTheSizeTextAndTheIntervalReturnApart() {
        AdRecord record = new AdRecord.Builder().setSizeInfo("320x50", "1500").build();
        assertEquals("320x50", record.adSizeText);
        assertEquals("1500", record.minIntervalReturn);
    }
}
