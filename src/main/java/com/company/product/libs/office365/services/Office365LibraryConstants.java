package com.company.product.libs.office365.services;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Office365LibraryConstants {

    /**
     * skuIds of Microsoft's student licences, lower case as UUID.toString() gives them
     */
    public static final Set<String> STUDENT_LICENSE_SKU_ID_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "314c4481-f395-4525-be8b-2ec4bb1e9d91", // STANDARDWOFFPACK_STUDENT, Office 365 A1 for students
            "e82ae690-a2d5-4d76-8d30-7c6e01e6022e", // STANDARDWOFFPACK_IW_STUDENT, Office 365 A1 Plus for students
            "98b6e773-24d4-4c0d-a968-6e787a1f8204", // ENTERPRISEPACKPLUS_STUDENT, Office 365 A3 for students
            "ee656612-49fa-43e5-b67e-cb1fdf7699df", // ENTERPRISEPREMIUM_STUDENT, Office 365 A5 for students
            "7cfd9a2b-e110-4c39-bf20-c6a3f36a3121", // M365EDU_A3_STUDENT, Microsoft 365 A3 for students
            "46c119d4-0379-4a9d-85e4-97c66d3f909e", // M365EDU_A5_STUDENT, Microsoft 365 A5 for students
            "c32f9321-a627-406d-a114-1f9c81aaafac"  // OFFICESUBSCRIPTION_STUDENT, Microsoft 365 Apps for students
    )));
}
