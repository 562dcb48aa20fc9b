/*
 * Plain holder of seven public strings for one post product entry, all null until set directly.
 */
package jcc.manager.netdiscover;

class PostProduct {
    public String postProductName;
    public String postProductCCType;
    public String postProductKey;
    public String postURL;
    public String postType;
    public String postContent;
    public String postKeyword;
}
