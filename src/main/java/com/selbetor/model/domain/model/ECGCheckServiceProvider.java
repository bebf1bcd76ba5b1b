/*
 * Reading-service provider answered by SelbeTorCompany.getThridProvider, whose Long providerId
 * matches the id here.
 */
package com.selbetor.model.domain.model;

import com.selbetor.model.domain.enumutil.ResultType;

public class ECGCheckServiceProvider {
    private Long id;
    private String name;
    /**
     * The provider's report type; null when absent from the answer.
     */
    private ResultType reportType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ResultType getReportType() {
        return reportType;
    }

    public void setReportType(ResultType reportType) {
        this.reportType = reportType;
    }

}
