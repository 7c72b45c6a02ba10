/*
 * Interface for reading and replacing the stored CreditInfo object.
 */
package com.ef.efekta.services.storage;

import com.ef.efekta.model.CreditInfo;

public interface CreditStorage {
    CreditInfo getCreditInfo();
    void setCreditInfo(CreditInfo creditInfo);
}
