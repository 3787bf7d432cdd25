/*
 * A greenDAO table entity whose only column is an auto-incremented Long id, assigned when the row
 * is inserted.
 */
package com.dorsanix.client.component.databases.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class BridgeEntity {
    @Id(autoincrement = true)
    private Long id;

    public BridgeEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
