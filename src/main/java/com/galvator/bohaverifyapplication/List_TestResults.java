package com.galvator.bohaverifyapplication;

/**
 * Name/result pair shown as one test result row.
 */
public class List_TestResults {

    /**
     * Plain public fields that hold whatever strings were passed in.
     */
    public String testName,testResult;

    public List_TestResults(String testName, String testResult){
        this.testName = testName;
        this.testResult = testResult;
    }
}
