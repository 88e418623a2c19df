/*
 * Copies prefixed servlet request parameters onto a bean through its public one-argument setters.
 * Each setter is paired with a converter looked up by its exact parameter type, which turns the
 * parameter's String values into the argument array for Method.invoke. Each call to map first
 * builds a table from field name to setter and converter, resetting every boolean setter to false
 * along the way. It then walks the request parameters, converting and invoking where it can. Names
 * it cannot map, convert or set are collected per instance in invalidParameters, which each map
 * call clears and getInvalidParameters reads afterwards.
 */
package com.brirador.web.servlet.bean;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

/**
 * This class will allow you to convert a http parameters from a ServletRequest into a Java
 * bean. You can have a field on your web page be the field on any bean.
 * <p>
 * All parameter names are scoped using the specified prefix. The default prefix is FIELD:
 * where, for example, FIELD:userName will be mapped to the setUserName setter on the bean.
 * </p>
 */
public class RequestBeanMapper
{
    /**
     * Default prefix for fields. Only parameters starting with the prefix are mapped.
     * Example, if your bean has a setUserName method, then the parameter FIELD:userName
     * will be set when posting your form to the server.
     */
    public static final String DEFAULT_PREFIX = "FIELD:";

    /**
     * Contains a method and its converter.
     */
    private static final class MethodConverter
    {
        /**
         * Setter to invoke for one field name; set during the table build in map.
         */
        private Method method;
        /**
         * Chosen from converterMap by the setter's single parameter type.
         */
        private Converter converter;

        public MethodConverter()
        {
        }

        public MethodConverter(Method method, Converter converter)
        {
            setMethod(method);
            setConverter(converter);
        }

        public Converter getConverter() { return converter; }
        public void setConverter(Converter converter) { this.converter = converter; }
        public Method getMethod() { return method; }
        public void setMethod(Method method) { this.method = method; }
    }

    /**
     * Converts from String[] to someting supported by Method.invoke.
     */
    private static interface Converter
    {
        /**
         * @param input - Never empty or null.
         * @return - Null if we could not convert some element of the input to the desired class.
         * Upon success, this should set up the Object[] properly.
         */
        public Object[] convert(String[] input);
    }

    /**
     * Maps any parameter type to a converter.
     */
    public static final Map converterMap = new HashMap();
    /**
     * Keys are exact Class objects, so only these parameter types are mapped; a setter taking
     * Integer, Boolean, Set or any other type gets no entry and is ignored.
     */
    static
    {
        // Ignores the values: the parameter being present at all means true, which works with the
        // reset to false in map for checkbox-style fields.
        converterMap.put(boolean.class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                return new Object[] {Boolean.TRUE};
            }
        });
        // Boolean.parseBoolean never throws; only "true" in any case gives true, so "yes" or "1"
        // become false instead of failing.
        converterMap.put(boolean[].class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                boolean[] b = new boolean[input.length];
                for (int i = input.length - 1; i >= 0; i--)
                {
                    b[i] = Boolean.parseBoolean(input[i]);
                }
                return new Object[] {b};
            }
        });
        // Only the first value is used; a value out of range such as "300", or a non-number,
        // yields null and the field is reported invalid.
        converterMap.put(byte.class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    return new Object[] {new Byte(input[0])};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        // One bad element fails the whole array; for example {"1","x"} returns null rather than a
        // partial array.
        converterMap.put(byte[].class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    byte[] b = new byte[input.length];
                    for (int i = input.length - 1; i >= 0; i--)
                    {
                        b[i] = Byte.parseByte(input[i]);
                    }
                    return new Object[] {b};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        converterMap.put(short.class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    return new Object[] {new Short(input[0])};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        converterMap.put(short[].class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    short[] s = new short[input.length];
                    for (int i = input.length - 1; i >= 0; i--)
                    {
                        s[i] = Short.parseShort(input[i]);
                    }
                    return new Object[] {s};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        // Takes only the first character, so "abc" sets 'a'; an empty value is rejected.
        converterMap.put(char.class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    String str = input[0];
                    if (str.length() == 0)
                    {
                        return null;
                    }
                    return new Object[] {new Character(str.charAt(0))};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        // Each element contributes its first character; any empty element rejects the whole array.
        converterMap.put(char[].class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    char[] c = new char[input.length];
                    for (int i = input.length - 1; i >= 0; i--)
                    {
                        String str = input[i];
                        if (str.length() == 0)
                        {
                            return null;
                        }
                        c[i] = str.charAt(0);
                    }
                    return new Object[] {c};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        converterMap.put(int.class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    return new Object[] {new Integer(input[0])};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        converterMap.put(int[].class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    int[] c = new int[input.length];
                    for (int i = input.length - 1; i >= 0; i--)
                    {
                        c[i] = Integer.parseInt(input[i]);
                    }
                    return new Object[] {c};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        converterMap.put(long.class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    return new Object[] {new Long(input[0])};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        converterMap.put(long[].class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    long[] l = new long[input.length];
                    for (int i = input.length - 1; i >= 0; i--)
                    {
                        l[i] = Long.parseLong(input[i]);
                    }
                    return new Object[] {l};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        converterMap.put(float.class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    return new Object[] {new Float(input[0])};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        converterMap.put(float[].class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    float[] f = new float[input.length];
                    for (int i = input.length - 1; i >= 0; i--)
                    {
                        f[i] = Float.parseFloat(input[i]);
                    }
                    return new Object[] {f};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        converterMap.put(double.class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    return new Object[] {new Double(input[0])};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        converterMap.put(double[].class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                try
                {
                    double[] d = new double[input.length];
                    for (int i = input.length - 1; i >= 0; i--)
                    {
                        d[i] = Double.parseDouble(input[i]);
                    }
                    return new Object[] {d};
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
        });
        // Only the first of several values is kept, and it is not trimmed.
        converterMap.put(String.class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                return new Object[] {input[0]};
            }
        });
        // Passes the request's value array straight through as the single argument.
        converterMap.put(String[].class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                return new Object[] {input};
            }
        });
        // Matches only setters declared with exactly List; values keep request order.
        converterMap.put(List.class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                ArrayList list = new ArrayList();
                for (int i = 0; i < input.length; i++)
                {
                    list.add(input[i]);
                }
                return new Object[] {list};
            }
        });
        converterMap.put(ArrayList.class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                ArrayList list = new ArrayList();
                for (int i = 0; i < input.length; i++)
                {
                    list.add(input[i]);
                }
                return new Object[] {list};
            }
        });
        converterMap.put(LinkedList.class, new Converter()
        {
            public Object[] convert(String[] input)
            {
                LinkedList list = new LinkedList();
                for (int i = 0; i < input.length; i++)
                {
                    list.add(input[i]);
                }
                return new Object[] {list};
            }
        });
    }

    /**
     * List of all parameters that cannot be mapped.
     */
    private List invalidParameters = new ArrayList();

    /**
     * This will map all parameters that start with
     * the default prefix to the specified bean.
     * @param request
     * @param bean
     */
    public void map(ServletRequest request, Object bean)
    {
        map(request, bean, DEFAULT_PREFIX);
    }

    /**
     * This will map all parameters that start with
     * the specified prefix to the specified bean.
     * @param request
     * @param bean
     * @param prefix
     */
    public void map(ServletRequest request, Object bean, String prefix)
    {
        // Length of the prefix, removed from each matching parameter name to get the field name.
        int PREFIX_LENGTH = prefix.length();
        // Cleared here so the list only reflects this call, even if the bean or request differ
        // from the previous one.
        invalidParameters.clear();
        Class beanClass = bean.getClass();
        Map methodMap = new HashMap();
        // getMethods includes public methods inherited from superclasses, so inherited setters are
        // mapped too.
        Method[] methods = beanClass.getMethods();
        Converter converter;

        // First we will build our list of setters.
        for (int i = methods.length - 1; i >= 0; i--)
        {
            Method m = methods[i];
            String methodName = m.getName();

            Class[] paramTypes = m.getParameterTypes();
            if ((Modifier.isPublic(m.getModifiers())) &&
                (methodName.length() > 3) &&
                (methodName.startsWith("set")) &&
                (paramTypes.length == 1))
            {
                // Setters whose type has no converter are left out of the table; a parameter
                // naming them is later reported invalid.
                converter = (Converter)converterMap.get(paramTypes[0]);
                if (converter != null)
                {
                    // The reset runs for every boolean setter while the table is built, before any
                    // parameter is read, so a boolean the request does not mention ends up false.
                    if (paramTypes[0] == Boolean.TYPE)
                    {
                        // Boolean setters are reset to false first; only parameters
                        // present in the request set them back to true.
                        try { m.invoke(bean, Boolean.FALSE); } catch (Throwable t) {}
                    }

                    // Lowercase the first letter of the property name.
                    StringBuffer sb = new StringBuffer();
                    // Turns the setter name into the field name: setUserName gives "userName",
                    // setX gives "x", setURL gives "uRL".
                    sb.append(Character.toLowerCase(methodName.charAt(3)));
                    if (methodName.length() > 4)
                    {
                        sb.append(methodName.substring(4));
                    }
                    String fieldName = sb.toString();

                    // Overloaded setters that both have converters share a key; because the loop
                    // runs from the end of the array, the one earlier in getMethods' order is
                    // kept.
                    methodMap.put(fieldName, new MethodConverter(m, converter));
                }
            }
        }

        // Now we go through all the request parameters, only acting on
        // parameters with the specified prefix.
        Enumeration paramNames = request.getParameterNames();

        while (paramNames.hasMoreElements())
        {
            String paramName = (String)paramNames.nextElement();

            // A name equal to the prefix alone, or without it, is skipped and not reported as
            // invalid.
            if ((paramName.length() <= PREFIX_LENGTH) || (!paramName.startsWith(prefix)))
            {
                continue;
            }

            // "FIELD:userName" gives "userName"; the lookup is case-sensitive, so "FIELD:UserName"
            // does not match.
            String field = paramName.substring(PREFIX_LENGTH);
            MethodConverter methodConverter = (MethodConverter)methodMap.get(field);
            if (methodConverter == null)
            {
                // Recorded without the prefix.
                invalidParameters.add(field);
            }
            else
            {
                // Holds every value sent under this name; converters for single types read only
                // the first.
                String[] paramValues = request.getParameterValues(paramName);
                Object[] args = methodConverter.getConverter().convert(paramValues);
                if (args == null)
                {
                    // The converter could not parse some value, so the setter is not called.
                    invalidParameters.add(field);
                }
                else
                {
                    try
                    {
                        // Setters already invoked for other fields stay applied even if this one
                        // throws; nothing is rolled back.
                        methodConverter.getMethod().invoke(bean, args);
                    }
                    catch (Throwable t)
                    {
                        invalidParameters.add(field);
                    }
                }
            }
        }
    }

    /**
     * Returns the list of invalid parameters from a previous call to map(). Note
     * the list is cleared during the call to map.
     * @return - Returns the list of invalid parameters. This will never return null.
     */
    public String[] getInvalidParameters()
    {
        // Returns a new array in the order the failures were met; it is empty, not null, when all
        // parameters mapped.
        return (String[])invalidParameters.toArray(new String[invalidParameters.size()]);
    }
}
