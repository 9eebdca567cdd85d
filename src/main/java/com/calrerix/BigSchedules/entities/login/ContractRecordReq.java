package com.calrerix.BigSchedules.entities.login;

/**
 * Body of the contract record posted when the terms of use are accepted.
 */
public class ContractRecordReq {

    private String accountId;

    public ContractRecordReq(String accountId) {
        this.accountId = accountId;
    }
}
