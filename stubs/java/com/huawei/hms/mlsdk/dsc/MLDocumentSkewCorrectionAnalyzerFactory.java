// Stand-in for Huawei's ML Kit document skew analyzer factory (not served by any registry).
package com.huawei.hms.mlsdk.dsc;

public class MLDocumentSkewCorrectionAnalyzerFactory {

    private static final MLDocumentSkewCorrectionAnalyzerFactory INSTANCE = new MLDocumentSkewCorrectionAnalyzerFactory();

    public static MLDocumentSkewCorrectionAnalyzerFactory getInstance() {
        return INSTANCE;
    }

    public MLDocumentSkewCorrectionAnalyzer getDocumentSkewCorrectionAnalyzer(MLDocumentSkewCorrectionAnalyzerSetting setting) {
        return new MLDocumentSkewCorrectionAnalyzer();
    }
}
