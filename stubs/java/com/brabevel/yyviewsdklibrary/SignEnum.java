// Stand-in for the maker's view library (com.brabevel.yyviewsdklibrary): the signing certificates
// YYSDK.isRightSign accepts, as SHA-256 digests. The maker's release certificate digest is not
// available here, so none is held and no certificate can match.
package com.brabevel.yyviewsdklibrary;

public enum SignEnum {
    alvenor("");

    private final String mSha256;

    SignEnum(String sha256) {
        mSha256 = sha256;
    }

    public String getSha256() {
        return mSha256;
    }
}
