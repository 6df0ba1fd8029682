package com.brilador.sims.capacityplanning;

import java.util.Map;
import java.util.TreeMap;

import net.sourceforge.openforecast.DataPoint;
import net.sourceforge.openforecast.DataSet;
import net.sourceforge.openforecast.Observation;
import net.sourceforge.openforecast.models.PolynomialRegressionModel;
import net.sourceforge.openforecast.models.RegressionModel;

import org.apache.logging.log4j.Logger;

/**
 * Wraps one single-variable OpenForecast regression model. Build it with a forecast type and check
 * m_bObjectState before use. Call Init with the history first, then Forecast with the x values
 * wanted.
 */
public class CapacityPlanning {
    static Logger logger = null;

    /**
     * These are final instance fields with constant initialisers, which is why the switch
     * statements can use them as case labels. Only 1 and 2 are accepted.
     */
    public final int FORECAST_TYPE_MODEL_SINGLE_VARIABLE_LINEAR_REGRESSION=1;
    public final int FORECAST_TYPE_MODEL_SINGLE_VARIABLE_POLYNOMIAL_REGRESSION=2;
    /**
     * Stays 0 when the constructor gets an unknown type. Init and Forecast then match no case.
     */
    private int m_nForecastType = 0;
    /**
     * Becomes true only when the constructor receives 1 or 2. Callers check it before calling
     * Init.
     */
    public boolean m_bObjectState = false;

    private String m_strIndependentVariable;
    private DataSet m_dsObservedPoints;

    RegressionModel m_FCLinearRegressionModel;
    PolynomialRegressionModel m_FCPolynomialRegressionModel;

    /**
     * An unsupported type does not throw. It prints a message and leaves the type at 0 and the
     * state at false.
     */
    CapacityPlanning(int nForecastingType) {
        m_bObjectState = false;
        switch(nForecastingType){
            case FORECAST_TYPE_MODEL_SINGLE_VARIABLE_LINEAR_REGRESSION:
                m_nForecastType = FORECAST_TYPE_MODEL_SINGLE_VARIABLE_LINEAR_REGRESSION;
                m_bObjectState = true;
                break;
            case FORECAST_TYPE_MODEL_SINGLE_VARIABLE_POLYNOMIAL_REGRESSION:
                m_nForecastType = FORECAST_TYPE_MODEL_SINGLE_VARIABLE_POLYNOMIAL_REGRESSION;
                m_bObjectState = true;
                break;
            default:
                System.out.println("Unsupported forecasting type");
                break;
        } 
    }
    
    /**
     * Each map key is an x value and each value is the matching y written as a decimal string.
     * Returns -1 for an empty map or a y that is no number, and 1 otherwise.
     */
    public int Init(Map<Double,String> mapObservedDataPoints,String strIndependentVariable){
        try
        {
            //Dependent Variable is y. It is for the table format
            //Independent Var is x. It is for the time
            
            //Checking for the Observed data points(Historical data points)
            if(mapObservedDataPoints.size() <= 0){
                System.out.println("Init:: Empty observation received for forecasting");
                return -1;
            }            
            
            // Each branch builds a new model and a new dataset, so calling Init again replaces the
            // earlier history.
            switch(m_nForecastType){

                case FORECAST_TYPE_MODEL_SINGLE_VARIABLE_LINEAR_REGRESSION:
                {  
                    //Creating a new regression model to store data point y
                    m_FCLinearRegressionModel = new RegressionModel(strIndependentVariable);
                   
                    //Creating a new Data set
                    m_dsObservedPoints = new DataSet();

                    //Assigning parameter to member variable
                    m_strIndependentVariable = strIndependentVariable;
                
                    //Looping through input data map parameter
                    for (Map.Entry<Double, String> entry : mapObservedDataPoints.entrySet())
                    {
                        // Double.parseDouble reads the y string, so "27.155855" becomes 27.155855.
                        // A non-numeric string throws NumberFormatException, which is caught
                        // below.
                        DataPoint dp = new Observation(Double.parseDouble(entry.getValue()));
                        //Setting the independent variable
                        dp.setIndependentValue(m_strIndependentVariable, entry.getKey().doubleValue());
                        //Adding an entry in the dataset
                        m_dsObservedPoints.add(dp);
                    }
                    // Fits the linear model to every observation added above.
                    m_FCLinearRegressionModel.init(m_dsObservedPoints);
                    break;
                }
                case FORECAST_TYPE_MODEL_SINGLE_VARIABLE_POLYNOMIAL_REGRESSION:
                {
                    //Creating a new polynomial regression model to store data point y
                    m_FCPolynomialRegressionModel = new PolynomialRegressionModel(strIndependentVariable);
                    
                    //Creating a new Data set
                    m_dsObservedPoints = new DataSet();

                    //Assigning parameter to member variable
                    m_strIndependentVariable = strIndependentVariable;

                    //Looping through input data map parameter
                    for (Map.Entry<Double, String> entry : mapObservedDataPoints.entrySet())
                    {
                        DataPoint dp = new Observation(Double.parseDouble(entry.getValue()));
                        //Setting the independent variable
                        dp.setIndependentValue(m_strIndependentVariable, entry.getKey().doubleValue());
                        //Adding an entry in the dataset
                        m_dsObservedPoints.add(dp);
                    }
                    // Fits the polynomial model to every observation added above.
                    m_FCPolynomialRegressionModel.init(m_dsObservedPoints);
                    break;
                }
             }   
        }
        catch (NumberFormatException ex)
        {
            System.out.println("CapacityPlanning:: Init: (--Exception Caught--)"+ex);
            return -1;
        }
        System.out.println("CapacityPlanning:Init: Successfully initialized the forecasting module.");
        return 1;
    }

    /**
     * The map is both input and output. Its keys are the x values to forecast, and its values must
     * parse as doubles but are only placeholders. Afterwards each value holds the forecast as a
     * string, negative forecasts are stored as "0.0", and NaN forecasts have their entry removed.
     * Init must have run first, because m_strIndependentVariable and the models come from it.
     */
    public void Forecast(Map<Double,String> mapRequiredDataPoints){
        try{
            //Creating a tmep data set
            DataSet dsRequiredPoints = new DataSet();
            //Looping through input data map parameter
            for (Map.Entry<Double, String> entry : mapRequiredDataPoints.entrySet())
            {
                // The placeholder is parsed only to build the Observation, and forecast()
                // overwrites its y. If a placeholder cannot be parsed, the exception is caught
                // below before any write-back, so the map keeps its placeholders.
                DataPoint dp = new Observation(Double.parseDouble(entry.getValue()));
                //Setting the independent variable
                dp.setIndependentValue(m_strIndependentVariable, entry.getKey().doubleValue());
                //Adding an entry in the dataset
                dsRequiredPoints.add(dp);
            }

            // With type 0 no case runs and the map is left as passed in.
            switch(m_nForecastType){
                case FORECAST_TYPE_MODEL_SINGLE_VARIABLE_LINEAR_REGRESSION:
                {
                    //Logging the forecasting model being used in the console
                    System.out.println("The forecasting model selected information : " + m_FCLinearRegressionModel.toString());

                    //Forecasting based on model and historical data
                    m_FCLinearRegressionModel.forecast(dsRequiredPoints);

                    // The loop walks the dataset rather than the map, so removing and putting map
                    // entries inside it does not disturb the iteration.
                    for(DataPoint dpValue : dsRequiredPoints){
                        double dForecastValue = dpValue.getDependentValue();
                        double dRequiredValue = dpValue.getIndependentValue(m_strIndependentVariable);

                        // Concatenating with "" gives Double.toString text, for example 27.16
                        // becomes "27.16" and NaN becomes "NaN". The NaN check below depends on
                        // that text.
                        String strForecastValue = dForecastValue + "";
                        System.out.println("dRequiredValue =" + dRequiredValue);
                        System.out.println("strForecastValue =" + strForecastValue);
                        // NaN < 0.0 is false, so NaN gets past this clamp and reaches the NaN
                        // check. A forecast of -3.2 is stored as "0.0".
                        if(dForecastValue < 0.0){
                            strForecastValue = "0.0";
                        }
                        if(strForecastValue.equals("NaN")){
                            // The key is the autoboxed x read back from the data point. The
                            // removal or replacement only hits the original entry when that value
                            // equals the key exactly.
                            mapRequiredDataPoints.remove(dRequiredValue);
                        } else {
                            mapRequiredDataPoints.put(dRequiredValue,strForecastValue);
                        }
                    }
                    break;
                }
                case FORECAST_TYPE_MODEL_SINGLE_VARIABLE_POLYNOMIAL_REGRESSION:
                {
                    //Logging the forecasting model being used in the console
                    System.out.println("The forecasting model selected information : " + m_FCPolynomialRegressionModel.toString());

                    //Forecasting based on model and historical data
                    m_FCPolynomialRegressionModel.forecast(dsRequiredPoints);

                    // Same write-back rules as the linear branch, without the per-point console
                    // output.
                    for(DataPoint dpValue : dsRequiredPoints){
                        double dForecastValue = dpValue.getDependentValue();
                        double dRequiredValue = dpValue.getIndependentValue(m_strIndependentVariable);
                        String strForecastValue = dForecastValue + "";
                        if(dForecastValue < 0.0){
                            strForecastValue = "0.0";
                        }
                        if(strForecastValue.equals("NaN")){
                            mapRequiredDataPoints.remove(dRequiredValue);
                        } else {
                            mapRequiredDataPoints.put(dRequiredValue,strForecastValue);
                        }
                    }
                    break;
                }
            }
        }
        catch (NumberFormatException e)
        {
           System.out.println(e + "CapacityPlanning:: Forecast: (--Exception Caught--)");
        }
    }
    
      

    /**
     * Console demo. It builds a model from a few hard-coded points and prints the forecast for
     * each requested x.
     */
    public static void main(String []args)
    {
        try
        {
            /*
                Criteria for selecting a forecasting technique
                Visual inspection of a time series plot of data:
                A time series plot can help in the choice between moving averages and exponential smoothing.
                The moving average technique weights past data in a equal manner, while exponential smoothing
                weights past data in an exponentially decreasing manner into the past. For many systems, what has
                happened most recently is more indicative of what will happen in the near future, so exponential
                smoothing often produces better forecasts than the moving average technique.
                The underlying behavior of the data. Trend, cycle, seasonality, and errors (randomness) can be
                used to describe the behavior of the data. This is similar to visually inspecting the data, but at a
                more formal level.
                The amount of historical data that are available.
                Statistical measures of forecasting accuracy are used to identify an optimum forecasting technique. A
                low measure of deviation implies a better model.
                Recency of data to be used: Forecasting applications that are provided most recent values are
                typically more accurate.
            */
            
            int FORECAST_TYPE_MODEL_SINGLE_VARIABLE_LINEAR_REGRESSION=1;
            // A static method cannot read the instance constants without an object, so these
            // locals repeat them. Their values must stay 1 and 2.
            int FORECAST_TYPE_MODEL_SINGLE_VARIABLE_POLYNOMIAL_REGRESSION=2;
            //Forecasting by linear regression technique
            CapacityPlanning cpT1 = new CapacityPlanning(FORECAST_TYPE_MODEL_SINGLE_VARIABLE_LINEAR_REGRESSION);

            
            if(cpT1.m_bObjectState){
                System.out.println("************ Forecast******** ");
                /*
                    T1 represents the model type FORECAST_TYPE_MODEL_SINGLE_VARIABLE_LINEAR_REGRESSION
                */

                /*
                    Place validation before calling Init if there is any any intermediate value 
                    eg. START:Set(1),END:Set(10) output: INSERT(1)-> ; MODIFY(5) -> ; INSERT(10)-> 
                        here we are not forecasting for values of "MODIFY"
                */
                //Historical Data Entry MAP
                Map<Double, String> mapObservedValuesT1 = new TreeMap<Double, String>(); 
                //Adding few historical entries
                mapObservedValuesT1.put(new Double("736189.18"), "27.154963333");
                mapObservedValuesT1.put(new Double("736189.19"), "27.155855");
                mapObservedValuesT1.put(new Double("736189.20"), "27.157575");
                

                // The variable name is only a label. Init stores it, and Forecast uses it to set
                // and read x on every data point.
                int nRetValue = cpT1.Init(mapObservedValuesT1,"Sales In Year"); 
                
                // Forecast uses the keys below as x values. Their "0.0" values are placeholders
                // that get replaced, or removed on NaN.
                if(nRetValue == 1){
                    //Required Forecast Entry MAP
                    Map<Double, String> mapRequiredValuesT1 = new TreeMap<Double, String>();
                    //Input timestamp
                    mapRequiredValuesT1.put(new Double("736190.22"), "0.0");
                    mapRequiredValuesT1.put(new Double("736191.11"), "0.0");
                    mapRequiredValuesT1.put(new Double("736191.23"), "0.0");
                    mapRequiredValuesT1.put(new Double("736192.11"), "0.0");
                    mapRequiredValuesT1.put(new Double("736192.23"), "0.0");
                    mapRequiredValuesT1.put(new Double("736193.11"), "0.0");
                    mapRequiredValuesT1.put(new Double("736193.23"), "0.0");
                    mapRequiredValuesT1.put(new Double("736194.13"), "0.0");
                    mapRequiredValuesT1.put(new Double("736194.23"), "0.0");
                    mapRequiredValuesT1.put(new Double("736195.11"), "0.0");
                    mapRequiredValuesT1.put(new Double("736195.23"), "0.0");
                    
                    //Calling the forecast funtion with required x value
                    cpT1.Forecast(mapRequiredValuesT1);

                    //Retrieving all the forecasted entry values with corresponding time 
                    for (Map.Entry<Double, String> entryT1 : mapRequiredValuesT1.entrySet()){
                    //Printing the required value with forecasted value
                    System.out.println("Required Value: " + entryT1.getKey() + " ForecastValue:" +entryT1.getValue());
                    }
                } else {
                    System.out.println("CapacityPlanning:: Main: Error.Failed to initialize FORECAST_TYPE_MODEL_SINGLE_VARIABLE_LINEAR_REGRESSION model.");
                }
            } else {
                System.out.println("CapacityPlanning:: Main: Error Forecasting type not supported!!!");
            }

            //Forecasting by quadratic regression technique
            
            CapacityPlanning cpT2 = new CapacityPlanning(FORECAST_TYPE_MODEL_SINGLE_VARIABLE_POLYNOMIAL_REGRESSION);

            if(cpT2.m_bObjectState){
                /*
                    T2 represents the model type FORECAST_TYPE_MODEL_SINGLE_VARIABLE_POLYNOMIAL_REGRESSION
                */

                /*
                    Place validation before calling Init if there is any any intermediate value 
                    eg. START:Set(1),END:Set(10) output: INSERT(1)-> ; MODIFY(5) -> ; INSERT(10)-> 
                        here we are not forecasting for values of "MODIFY"
                */
                //Historical Data Entry MAP
                Map<Double, String> mapObservedValuesT2 = new TreeMap<Double, String>(); 
                //Adding few historical entries
                mapObservedValuesT2.put(new Double(1994.0), "10000.00");
                mapObservedValuesT2.put(new Double(1995.0), "20000.00");
                mapObservedValuesT2.put(new Double(1996.0), "30000.00");
                mapObservedValuesT2.put(new Double(1997.0), "40000.00");

                int nRetValue = cpT2.Init(mapObservedValuesT2,"Sales In Year");

                // 1993 lies before the observed years and 1998 and 1999 lie after them, so all
                // three are extrapolations.
                if(nRetValue == 1){
                    //Required Forecast Entry MAP
                    Map<Double, String> mapRequiredValuesT2 = new TreeMap<Double, String>();
                    //Input timestamp
                    mapRequiredValuesT2.put(new Double(1993.0), "0.0");
                    mapRequiredValuesT2.put(new Double(1998.0), "0.0");
                    mapRequiredValuesT2.put(new Double(1999.0), "0.0");
                
                    //Calling the forecast funtion with required x value
                    cpT2.Forecast(mapRequiredValuesT2);

                    //Retrieving all the forecasted entry values with corresponding time 
                    for (Map.Entry<Double, String> entryT2 : mapRequiredValuesT2.entrySet()){
                        //Printing the required value with forecasted value
                        System.out.println("Required Value: " + entryT2.getKey() + " ForecastValue:" +entryT2.getValue());
                    }
                } else {
                    System.out.println("CapacityPlanning:: Main: Error.Failed to initialize FORECAST_TYPE_MODEL_SINGLE_VARIABLE_POLYNOMIAL_REGRESSION model.");
                }
            } else {
                System.out.println("CapacityPlanning:: Main: Error Forecasting type not supported!!!");
            }
        }
        catch(Exception e){
            System.out.println(e + "CapacityPlanning:: Main: (--Exception Caught--)");
        }
    }
}
