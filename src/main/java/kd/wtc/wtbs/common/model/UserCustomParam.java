/*
 * Mutable parameter bean for the person-picker query: what to search, whose files, which page and
 * which permission scope. It is filled through setters and read through getters. Every field
 * starts at its Java default: null for the strings, orgId and view, false for containCurrentUser
 * and 0 for pageNum and pageSize. The form view is marked to be skipped by fastjson in both
 * directions, so only the plain query values go to and from JSON.
 */
package kd.wtc.wtbs.common.model;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.form.IFormView;

/**
 * 人员选择查询参数：搜索内容、组织、人员范围、分页与权限范围
 */
public class UserCustomParam {

    private String searchType;
    private String searchContent;
    /**
     * A Long, so it stays null until set, unlike the int page fields, which start at 0.
     */
    private Long orgId;
    /**
     * Held as text, so the "0" meaning anyone is matched as a string, not as a number.
     */
    private String userId;
    private boolean containCurrentUser;
    /**
     * Used with pageSize to pick the slice of results; both start at 0 when never set.
     */
    private int pageNum;
    private int pageSize;
    /**
     * With authEntity and authField below, names the permission scope the query is limited to.
     */
    private String appId;
    private String authEntity;
    private String authField;
    /**
     * A runtime page object, not data; the JSONField annotations on its accessors keep it out of
     * JSON.
     */
    private IFormView view;

    /**
     * "0" for one's own attendance files, anything else for others'.
     */
    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    /**
     * Text the name or number of the file's person contains; all files when empty.
     */
    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    /**
     * The employee whose files are wanted; "0" for anyone's.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isContainCurrentUser() {
        return containCurrentUser;
    }

    public void setContainCurrentUser(boolean containCurrentUser) {
        this.containCurrentUser = containCurrentUser;
    }

    /**
     * The page, from 0.
     */
    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAuthEntity() {
        return authEntity;
    }

    public void setAuthEntity(String authEntity) {
        this.authEntity = authEntity;
    }

    public void setAuthField(String authField) {
        this.authField = authField;
    }

    /**
     * The page asking; not sent to the client.
     */
    @JSONField(serialize = false, deserialize = false)
    public IFormView getView() {
        return view;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setView(IFormView view) {
        this.view = view;
    }
}
