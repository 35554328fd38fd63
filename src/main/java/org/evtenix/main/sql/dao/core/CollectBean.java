/*
 * Plain entity for one saved favourite, read and written through CollectBeanDao by
 * CollectProvider: a local Long key plus string fields describing the server record, the
 * recommendation and the people involved.
 */
package org.evtenix.main.sql.dao.core;

public class CollectBean {

    /**
     * Left null on a new bean so the database assigns it; when set, CollectProvider.insert
     * replaces the row with that key.
     */
    private Long id;// 本地id
    private String serverid;
    private String uid;
    private String cid;// 组C的ID
    private String needid;// 需求ID
    /**
     * Stored as a string, while CollectProvider.isExist and getCollectByServerid compare this
     * column with an Integer or int argument.
     */
    private String commendid;// 推荐ID
    private String title;// 标题
    private String commenderid;// 被推荐人ID
    private String commendername;// 被推荐人姓名
    private String recommenderid;// 推荐人ID
    private String createtime;// 创建时间
    private String flag;

    /**
     * Leaves every field null.
     */
    public CollectBean() {}

    /**
     * Sets only the key, leaving the other fields null.
     */
    public CollectBean(Long id) {
        this.id = id;
    }

    /**
     * Every argument after id is a String, so swapped arguments still compile; the order must
     * follow the parameter list exactly.
     */
    public CollectBean(Long id, String serverid, String uid, String cid, String needid,
            String commendid, String title, String commenderid, String commendername,
            String recommenderid, String createtime, String flag) {
        this.id = id;
        this.serverid = serverid;
        this.uid = uid;
        this.cid = cid;
        this.needid = needid;
        this.commendid = commendid;
        this.title = title;
        this.commenderid = commenderid;
        this.commendername = commendername;
        this.recommenderid = recommenderid;
        this.createtime = createtime;
        this.flag = flag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNeedid() {
        return needid;
    }

    public void setNeedid(String needid) {
        this.needid = needid;
    }

    public String getCommendid() {
        return commendid;
    }

    public void setCommendid(String commendid) {
        this.commendid = commendid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCommenderid() {
        return commenderid;
    }

    public void setCommenderid(String commenderid) {
        this.commenderid = commenderid;
    }

    public String getCommendername() {
        return commendername;
    }

    public void setCommendername(String commendername) {
        this.commendername = commendername;
    }

    public String getRecommenderid() {
        return recommenderid;
    }

    public void setRecommenderid(String recommenderid) {
        this.recommenderid = recommenderid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * One-line debug description of the fields; flag is not part of it.
     */
    @Override
    public String toString() {
        return "CollectBean [id=" + id + ", serverid=" + serverid + ", uid=" + uid + ", cid=" + cid
                + ", needid=" + needid + ", commendid=" + commendid + ", title=" + title
                + ", commenderid=" + commenderid + ", commendername=" + commendername
                + ", recommenderid=" + recommenderid + ", createtime=" + createtime + "]";
    }

}
