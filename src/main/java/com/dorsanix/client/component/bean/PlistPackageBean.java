/*
 * Describes one H5 package and passes between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor handle the same thirteen fields in the same order, and CREATOR
 * rebuilds instances from a parcel. Equality and hashing use only software_id and version, so sets
 * and maps treat two entries with the same id and version as one package, even when their paths,
 * hashes or flags differ.
 */
package com.dorsanix.client.component.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * H5 资源包信息（服务端 web_apps 的一项）。同一 software_id 的同一版本视为同一个包。
 */
public class PlistPackageBean implements Parcelable {
    private String software_id;
    private String software_name;
    private String app_package_name;
    private String webapp_url;
    private String local_path;
    private String zip_path;
    private String version;
    private String version_id;
    private boolean force_update;
    private String software_type;
    private String file_hash_code;
    private boolean using_online_url;
    private int index_flag;

    public PlistPackageBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so adding or reordering a field in one method without the other shifts every later
     * value.
     */
    protected PlistPackageBean(Parcel in) {
        software_id = in.readString();
        software_name = in.readString();
        app_package_name = in.readString();
        webapp_url = in.readString();
        local_path = in.readString();
        zip_path = in.readString();
        version = in.readString();
        version_id = in.readString();
        // Booleans travel as one byte, and any nonzero byte reads as true, which matches the 1 or
        // 0 that writeToParcel writes.
        force_update = in.readByte() != 0;
        software_type = in.readString();
        file_hash_code = in.readString();
        using_online_url = in.readByte() != 0;
        index_flag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(software_id);
        dest.writeString(software_name);
        dest.writeString(app_package_name);
        dest.writeString(webapp_url);
        dest.writeString(local_path);
        dest.writeString(zip_path);
        dest.writeString(version);
        dest.writeString(version_id);
        // Encodes the flag as byte 1 or 0, which the constructor decodes with != 0.
        dest.writeByte((byte) (force_update ? 1 : 0));
        dest.writeString(software_type);
        dest.writeString(file_hash_code);
        dest.writeByte((byte) (using_online_url ? 1 : 0));
        // index_flag is written last as an int, so the reader must also finish with readInt.
        dest.writeInt(index_flag);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor that needs special handling.
        return 0;
    }

    /**
     * Android finds this public static CREATOR field when it unparcels the class; newArray
     * supplies typed arrays of the requested size.
     */
    public static final Creator<PlistPackageBean> CREATOR = new Creator<PlistPackageBean>() {
        @Override
        public PlistPackageBean createFromParcel(Parcel in) {
            return new PlistPackageBean(in);
        }

        @Override
        public PlistPackageBean[] newArray(int size) {
            return new PlistPackageBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof check also rejects null, and it lets a subclass instance compare equal to
        // this class.
        if (!(o instanceof PlistPackageBean)) {
            return false;
        }
        PlistPackageBean that = (PlistPackageBean) o;
        // Objects.equals treats two nulls as equal, so two beans with neither an id nor a version
        // are equal. For example, id a1 at version 2.0 equals another a1 at 2.0 even when zip_path
        // differs.
        return Objects.equals(software_id, that.software_id) && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal beans get equal hash codes. If
        // version changes on a bean already stored in a HashSet, its hash changes and the set may
        // no longer find it.
        return Objects.hash(software_id, version);
    }

    public String getSoftware_id() {
        return software_id;
    }

    public void setSoftware_id(String software_id) {
        this.software_id = software_id;
    }

    public String getSoftware_name() {
        return software_name;
    }

    public void setSoftware_name(String software_name) {
        this.software_name = software_name;
    }

    public String getApp_package_name() {
        return app_package_name;
    }

    public void setApp_package_name(String app_package_name) {
        this.app_package_name = app_package_name;
    }

    public void setWebapp_url(String webapp_url) {
        this.webapp_url = webapp_url;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getZip_path() {
        return zip_path;
    }

    public void setZip_path(String zip_path) {
        this.zip_path = zip_path;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion_id() {
        return version_id;
    }

    public void setVersion_id(String version_id) {
        this.version_id = version_id;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }

    public String getSoftware_type() {
        return software_type;
    }

    public void setSoftware_type(String software_type) {
        this.software_type = software_type;
    }

    public String getFile_hash_code() {
        return file_hash_code;
    }

    public void setFile_hash_code(String file_hash_code) {
        this.file_hash_code = file_hash_code;
    }

    public boolean isUsing_online_url() {
        return using_online_url;
    }

    public void setUsing_online_url(boolean using_online_url) {
        this.using_online_url = using_online_url;
    }

    public int getIndex_flag() {
        return index_flag;
    }

    public void setIndex_flag(int index_flag) {
        this.index_flag = index_flag;
    }
}
