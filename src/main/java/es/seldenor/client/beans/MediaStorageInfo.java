/*
 * JSON description of a media storage: location, login user, attached hosts, files, network
 * address and status. Every field is read-only to callers.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import es.seldenor.client.enumType.MediaStorageStatus;

import java.util.List;

/**
 * Unknown JSON keys are not ignored here, so a new server field can break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown=false)
public class MediaStorageInfo {

    private String path;
    private String username;
    private List<String> host_list;
    private List<FileInfo> file_list;
    private String media_storage_id;
    private String ip_address;
    private MediaStorageStatus status;
    /**
     * Defaults to an empty string rather than null when the payload omits the message.
     */
    private String status_msg = "";

    public MediaStorageInfo() {
    }

    public String getPath() {
        return path;
    }

    public String getUsername() {
        return username;
    }

    public List<String> getHost_list() {
        return host_list;
    }

    public List<FileInfo> getFile_list() {
        return file_list;
    }

    public String getMedia_storage_id() {
        return media_storage_id;
    }

    public String getIp_address() {
        return ip_address;
    }

    public MediaStorageStatus getStatus() {
        return status;
    }

    public String getStatus_msg() {
        return status_msg;
    }

}
