/*
 * Checks that a user is left out of licence counting only when the user has licences and every one
 * of them is a student licence.
 */
package com.company.product.libs.office365.services.graph.utils;

import com.microsoft.graph.models.AssignedLicense;
import com.microsoft.graph.models.User;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExchangeUtilsTest {
    private static final String A1_STUDENT = "314c4481-f395-4525-be8b-2ec4bb1e9d91";
    /**
     * Written in upper case: UUID.fromString followed by toString gives lower case, the form the
     * student sku set holds.
     */
    private static final String A5_STUDENT = "46C119D4-0379-4A9D-85E4-97C66D3F909E";
    /**
     * Not in the student set.
     */
    private static final String E3 = "6fd2c87f-b296-42f0-b197-1e91e994b900";

    private static User user(String... skuIds) {
        User user = new User();
        user.assignedLicenses = new ArrayList<>();
        for (String skuId : skuIds) {
            AssignedLicense license = new AssignedLicense();
            license.skuId = UUID.fromString(skuId);
            user.assignedLicenses.add(license);
        }
        return user;
    }

    @Test
    void onlyUsersWithStudentLicencesAloneAreIgnored() {
        assertTrue(ExchangeUtils.shouldIgnoreLicenseCounting(user(A1_STUDENT, A5_STUDENT)));
        // One non-student licence is enough for the user to be counted.
        assertFalse(ExchangeUtils.shouldIgnoreLicenseCounting(user(A1_STUDENT, E3)));
        // No licences at all gives false, and so does a null user.
        assertFalse(ExchangeUtils.shouldIgnoreLicenseCounting(user()));
        assertFalse(ExchangeUtils.shouldIgnoreLicenseCounting(null));
    }
}
