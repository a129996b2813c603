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

    public String getAppname() {
        return appname;
    }

    public String getFileFolderType() {
        return fileFolderType;
    }

    public List<Extra> getExtra() {
        return extra;
    }

    public List<Node> getChildren() {
        return children;
    }

}
