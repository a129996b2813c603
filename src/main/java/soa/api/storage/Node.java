package soa.api.storage;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * A file or folder of an application's storage; a folder lists its children.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Node extends ResourceId {

    private String path = null;
    private String appname = null;
    private String fileFolderType = null;
    private List<Extra> extra = null;
    private List<Node> children = null;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getFileFolderType() {
        return fileFolderType;
    }

    public void setFileFolderType(String fileFolderType) {
        this.fileFolderType = fileFolderType;
    }

    public List<Extra> getExtra() {
        return extra;
    }

    public void setExtra(List<Extra> extra) {
        this.extra = extra;
    }

    public List<Node> getChildren() {
        return children;
    }

    public void setChildren(List<Node> children) {
        this.children = children;
    }

}
