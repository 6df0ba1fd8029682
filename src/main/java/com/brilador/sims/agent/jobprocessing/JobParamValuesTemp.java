package com.brilador.sims.agent.jobprocessing;

/**
 * A job parameter of the second parameter list of a job (JobData.getVecJobParamsTemp), in the
 * form of JobParamValues.
 */
public class JobParamValuesTemp extends JobParamValues {
}
