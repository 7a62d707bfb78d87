/*
 * Decides whether a Graph user is left out of license counting: the user is left out only when
 * every assigned SKU id belongs to the student license set.
 */
package com.company.product.libs.office365.services.graph.utils;

import com.company.product.libs.office365.services.Office365LibraryConstants;
import com.microsoft.graph.models.User;

import java.util.List;
import java.util.stream.Collectors;

public class ExchangeUtils {
    public static final String LABEL_CONTACT = "Contacts";

    /**
     * 根据用户是否应该忽略许可证计数
     *
     * @return true 需要忽略, false 不需要忽略, 让该用户正常进行计算
     */
    public static boolean shouldIgnoreLicenseCounting(User user) {
        // This guard matters because containsAll on an empty list returns true. Without it, users
        // with no licenses would be treated as students instead of being counted normally.
        if (user == null || user.assignedLicenses == null || user.assignedLicenses.isEmpty()) {
            return false;
        }
        List<String> assignLicensesSkuIds = user.assignedLicenses
                .stream()
                .map(l -> l.skuId.toString())
                .collect(Collectors.toList());

        // 如果用户所有的可用许可证都在 STUDENT_LICENSE_SKU_ID_SET 中, 返回 true
        return Office365LibraryConstants.STUDENT_LICENSE_SKU_ID_SET.containsAll(assignLicensesSkuIds);
    }
}
