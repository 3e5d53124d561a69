package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A file of a media storage, as listed in MediaStorageInfo.file_list. Strict binding.
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public class FileInfo {

    private String filepath;
    /**
     * Size in bytes.
     */
    private Long size;
    /**
     * Last modification time, shown as sent.
     */
    private String ctime;

    /**
     * Jackson creates the object through this constructor. The class has no setters.
     */
    public FileInfo() {
    }

    public String getFilepath() {
        return filepath;
    }

    /**
     * The size is null when the JSON leaves it out.
     */
    public Long getSize() {
        return size;
    }

    public String getCtime() {
        return ctime;
    }

}
