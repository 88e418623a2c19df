package com.brirador.web.servlet.bean;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * This class allows a user to navigate through a bean without hard-coding the
 * field names. This is useful in situations where you are creating a generic
 * view of any bean that is passed in... such as on a web page. This bean also
 * provides setters so you can manipulate the contents of the bean.
 */
public class BeanNavigator
{
    public static final int STATUS_OK = 0;
    public static final int STATUS_WRONG_TYPE = 1;

    /**
     * Keeps track of some things that will make the navigation easier.
     */
    private static class BeanData
    {
        private Object bean;
        private String beanName;

        public BeanData()
        {
        }

        public BeanData(Object bean, String beanName)
        {
            setBean(bean);
            setBeanName(beanName);
        }

        public Object getBean() { return bean; }
        public void setBean(Object bean) { this.bean = bean; }
        public String getBeanName() { return beanName; }
        public void setBeanName(String beanName) { this.beanName = beanName; }
    }

    private static final Class[] NO_PARAMS = {};
    private static final Object[] NO_ARGS = {};
    private static final Set PRIMITIVES = new HashSet();
    static
    {
        PRIMITIVES.add(String.class);
        PRIMITIVES.add(Byte.class);
        PRIMITIVES.add(Character.class);
        PRIMITIVES.add(Short.class);
        PRIMITIVES.add(Integer.class);
        PRIMITIVES.add(Long.class);
        PRIMITIVES.add(Float.class);
        PRIMITIVES.add(Double.class);

        PRIMITIVES.add(Byte.TYPE);
        PRIMITIVES.add(Character.TYPE);
        PRIMITIVES.add(Short.TYPE);
        PRIMITIVES.add(Integer.TYPE);
        PRIMITIVES.add(Long.TYPE);
        PRIMITIVES.add(Float.TYPE);
        PRIMITIVES.add(Double.TYPE);
    }

    private Object bean;

    private Stack beanStack = new Stack();

    private String[] fields;

    private String[] subbeans;

    private boolean isMap;

    private String parentObjectName;

    private Map fieldNameToWriteableMap = new HashMap();

    private boolean isDirty;

    /**
     * Default constructor.
     */
    public BeanNavigator()
    {
    }

    /**
     * Creates a new instance of BeanNavigator.
     * @param bean
     * @param beanName
     */
    public BeanNavigator(Object bean, String beanName)
    {
        setBean(bean, beanName);
    }

    /**
     * Sets the bean to navigate. This also clears any navigation history.
     * @param bean - The bean.
     * @param beanName - The name of the bean. This is used so that you
     * know where you are located in the bean tree.
     */
    public void setBean(Object bean, String beanName)
    {
        this.bean = bean;
        beanStack.clear();
        beanStack.push(new BeanData(bean, beanName));
        analyzeTop();
    }

    /**
     * Returns the bean that is being navigated. This can be useful if
     * you are starting in one location but want to navigate somewhere
     * else. Pass that other location into the setBean method, then
     * retrieve the new bean through this method.
     * @return - null if no bean is currently being navigated. Note that
     * an uninitialized instance of BeanNavigator will return null as
     * well since no initialized bean has been set.
     */
    public Object getBean()
    {
        return bean;
    }

    /**
     * @return - Array of field names (attributes). This never returns
     * null. If the bean has no fields, this returns an empty array.
     */
    public String[] getFields()
    {
        if (isDirty)
        {
            analyzeTop();
        }
        return fields;
    }

    /**
     * A helper method to get the value of a field.
     * @param fieldName - The name of the field. This is NOT the full
     * name of the field, but rather the name of the method (after
     * 'set' or 'get').
     * @return - The value of the field as a String. This returns
     * null if the field name is wrong.
     */
    public String getValue(String fieldName)
    {
        if (isDirty)
        {
            analyzeTop();
        }

        Object top = ((BeanData)beanStack.peek()).getBean();
        if (isMap)
        {
            Object value = ((Map)top).get(fieldName);
            if (value == null)
            {
                return null;
            }
            else
            {
                return value.toString();
            }
        }
        else
        {
            Class c = top.getClass();
            Method m = null;

            try
            {
                m = c.getMethod("get" + fieldName, NO_PARAMS);
                return m.invoke(top, NO_ARGS).toString();
            }
            catch (Throwable e)
            {
            }

            return null;
        }
    }

    /**
     * @return - Array of subbean names (attributes). This never returns
     * null. If the bean has no subbeans, this returns an empty array.
     */
    public String[] getSubbeans()
    {
        if (isDirty)
        {
            analyzeTop();
        }
        return subbeans;
    }

    /**
     * @param fieldName - Field name to check.
     * @return - Returns true if and only if the field exists and there
     * is a public setter for the field.
     */
    public boolean isWritableField(String fieldName)
    {
        if (isDirty)
        {
            analyzeTop();
        }
        Object writable = fieldNameToWriteableMap.get(fieldName);
        if (writable == null)
        {
            return false;
        }
        else
        {
            return ((Boolean)writable).booleanValue();
        }
    }

    /**
     * @return - Returns true if and only if the current
     * item under consideration is a java.util.Map. This
     * effects the behavior of some of the other calls to
     * this class.
     */
    public boolean isMap()
    {
        if (isDirty)
        {
            analyzeTop();
        }
        return isMap;
    }

    /**
     * @return - Returns the name of the current bean being examined.
     */
    public String getName()
    {
        if (isDirty)
        {
            analyzeTop();
        }
        return ((BeanData)beanStack.peek()).getBeanName();
    }

    /**
     * Moves up one level.
     */
    public void navigateUp()
    {
        if (beanStack.size() <= 1)
        {
            return;
        }
        beanStack.pop();
        analyzeTop();
    }

    /**
     * Navigates down based on the name of the subbean.
     * @param subbean
     */
    public void navigateDown(String subbean)
    {
        Object top = ((BeanData)beanStack.peek()).getBean();
        Class c = top.getClass();
        Method m = null;
        Object bean = null;

        try
        {
            if (isMap)
            {
                bean = ((Map)top).get(subbean);
            }
            else
            {
                m = c.getMethod("get" + subbean, NO_PARAMS);
                bean = m.invoke(top, NO_ARGS);
            }
        }
        catch (Throwable t)
        {
            return;
        }
        if (bean == null)
        {
            return;
        }

        beanStack.push(new BeanData(bean, subbean));
        analyzeTop();
    }

    /**
     * @param fieldName
     * @param value
     * @return - STATUS_OK if the field was updated successfully.
     * STATUS_WRONG_TYPE if the field exists, but its type was wrong.
     */
    public int setField(String fieldName, String value)
    {
        if (isMap)
        {
            return setMapField(fieldName, value);
        }
        else
        {
            return setBeanField(fieldName, value);
        }
    }

    /**
     * @param fieldName
     * @param value
     * @return - STATUS_OK if the field was updated successfully.
     * STATUS_WRONG_TYPE if the field exists, but its type was wrong.
     */
    public int setBeanField(String fieldName, String value)
    {
        Object top = ((BeanData)beanStack.peek()).getBean();
        Class c = top.getClass();
        Method m = null;
        Object bean = null;

        try
        {
            // Need to get the underlying class first.
            m = c.getMethod("get" + fieldName, NO_PARAMS);
            Class returnType = m.getReturnType();
            Object castedObject = castTo(value, returnType);
            if (castedObject == null)
            {
                return STATUS_WRONG_TYPE;
            }
            m = c.getMethod("set" + fieldName, returnType);
            m.invoke(top, castedObject);
        }
        catch (Throwable t)
        {
            return STATUS_WRONG_TYPE;
        }

        return STATUS_OK;
    }

    /**
     * Updates the specified key in the current Map. If the key does not exist, it is
     * added with the value as a String and the field list is refreshed on the next
     * request. Otherwise the value is converted to the type of the current value.
     * @param fieldName
     * @param value
     * @return - STATUS_OK if the field was updated successfully. STATUS_WRONG_TYPE if
     * the value can't be converted to the type of the current value.
     */
    public int setMapField(String fieldName, String value)
    {
        Map map = (Map)((BeanData)beanStack.peek()).getBean();
        Object currentValue = map.get(fieldName);

        if (currentValue == null)
        {
            map.put(fieldName, value);
            isDirty = true;
        }
        else
        {
            Class c = currentValue.getClass();
            Object castedObject = castTo(value, c);
            if (castedObject == null)
            {
                return STATUS_WRONG_TYPE;
            }
            map.put(fieldName, castedObject);
        }

        return STATUS_OK;
    }

    /**
     * A helper method to convert from a String to a class.
     * @param value - Value to convert.
     * @param c - Type to convert it into.
     * @return - Null if the value could not be converted.
     */
    private Object castTo(String value, Class c)
    {
        if (value == null)
        {
            return null;
        }

        value = value.trim();
        if (value.length() == 0)
        {
            return null;
        }

        if (c == String.class)
        {
            return value;
        }
        try
        {
            if (c == Byte.class || c == Byte.TYPE)
            {
                return Byte.valueOf(value);
            }
            if (c == Character.class || c == Character.TYPE)
            {
                if (value.length() == 1)
                {
                    return new Character(value.charAt(0));
                }
                else
                {
                    return null;
                }
            }
            if (c == Short.class || c == Short.TYPE)
            {
                return Short.valueOf(value);
            }
            if (c == Integer.class || c == Integer.TYPE)
            {
                return Integer.valueOf(value);
            }
            if (c == Long.class || c == Long.TYPE)
            {
                return Long.valueOf(value);
            }
            if (c == Float.class || c == Float.TYPE)
            {
                return Float.valueOf(value);
            }
            if (c == Double.class || c == Double.TYPE)
            {
                return Double.valueOf(value);
            }
        }
        catch (Throwable e)
        {
        }

        return null;
    }

    /**
     * Removes the specified key from the current bean. This is only applicable if the
     * current object is actually a Map.
     * @param key
     */
    public void removeKey(String key)
    {
        if (!isMap)
        {
            return;
        }
        Map map = (Map)((BeanData)beanStack.peek()).getBean();
        map.remove(key);
        isDirty = true;
    }

    /**
     * Checks to see if the specified field is supported by this object.
     * @param fieldName
     * @return - False if fieldName is null.
     */
    public boolean containsField(String fieldName)
    {
        if (isDirty)
        {
            analyzeTop();
        }

        if (fieldName == null)
        {
            return false;
        }

        for (int i = fields.length - 1; i >= 0; i--)
        {
            if (fieldName.equals(fields[i]))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Analyzes the bean at the top of the stack and updates the subbeans
     * and fields arrays accordingly.
     */
    private void analyzeTop()
    {
        ArrayList fieldNames = new ArrayList();
        ArrayList subbeanNames = new ArrayList();
        fieldNameToWriteableMap.clear();
        Object top = ((BeanData)beanStack.peek()).getBean();

        isMap = (top instanceof Map);

        if (isMap)
        {
            analyzeMap(top, fieldNames, subbeanNames);
        }
        else
        {
            analyzeBean(top, fieldNames, subbeanNames);
        }

        fields = (String[])fieldNames.toArray(new String[fieldNames.size()]);
        subbeans = (String[])subbeanNames.toArray(new String[subbeanNames.size()]);
        sortStrings(fields);
        sortStrings(subbeans);
        isDirty = false;
    }

    /**
     * A helper method that puts fields/subbeans into the given lists.
     * @param top - Bean to analyze.
     * @param fieldNames - List to add the fields to.
     * @param subbeanNames - List to add the sub beans to.
     */
    private void analyzeMap(Object top, ArrayList fieldNames, ArrayList subbeanNames)
    {
        Map map = (Map)top;
        Iterator keyIt = map.keySet().iterator();
        while (keyIt.hasNext())
        {
            Object key = keyIt.next();

            // We only support Map's that are keyed with Strings.
            if (key.getClass() != String.class)
            {
                continue;
            }

            // A null value is a field, as setMapField takes it.
            Object value = map.get(key);
            Class valueClass = value == null ? String.class : value.getClass();

            if (isPrimitive(valueClass))
            {
                fieldNames.add(key);
            }
            else if (isSubbean(valueClass))
            {
                subbeanNames.add(key);
            }
        }
    }

    /**
     * A helper method that puts fields/subbeans into the given lists.
     * @param top - Bean to analyze.
     * @param fieldNames - List to add the fields to.
     * @param subbeanNames - List to add the sub beans to.
     */
    private void analyzeBean(Object top, ArrayList fieldNames, ArrayList subbeanNames)
    {
        Set setMethodNameSet = new HashSet();
        Set getMethodSet = new HashSet();
        Class c = top.getClass();
        Method[] method = c.getMethods();

        for (int i = method.length - 1; i >= 0; i--)
        {
            Method m = method[i];
            String name = m.getName();

            if ((m.getModifiers() & Modifier.PUBLIC) == 0 || name.length() <= 3)
            {
                continue;
            }

            Class[] params = m.getParameterTypes();
            if (name.startsWith("set") && params.length == 1)
            {
                setMethodNameSet.add(name.substring(3));
            }
            else if (name.startsWith("get") && params.length == 0 && !"getClass".equals(name))
            {
                getMethodSet.add(m);
            }
        }

        Iterator it = getMethodSet.iterator();
        while (it.hasNext())
        {
            Method m = (Method)it.next();
            String name = m.getName().substring(3);
            fieldNameToWriteableMap.put(name, setMethodNameSet.contains(name) ? Boolean.TRUE : Boolean.FALSE);

            Class returnType = m.getReturnType();
            if (isPrimitive(returnType))
            {
                fieldNames.add(name);
            }
            else if (isSubbean(returnType))
            {
                subbeanNames.add(name);
            }
        }
    }

    /**
     * Returns true if and only if the type is a subbean.
     * @param type
     * @return True if and only if the type is a subbean.
     */
    private boolean isSubbean(Class type)
    {
        return !type.isArray() && !type.isAssignableFrom(List.class);
    }

    /**
     * @param type
     * @return Returns true if and only if the type is a field.
     */
    private boolean isPrimitive(Class type)
    {
        return PRIMITIVES.contains(type);
    }

    /**
     * Sorts the given list of strings.
     * @param strings
     */
    private void sortStrings(String[] strings)
    {
        Arrays.sort(strings, new Comparator()
        {
            public boolean equals(Object obj)
            {
                return false;
            }

            public int compare(Object o1, Object o2)
            {
                String str1 = ((String)o1).toLowerCase();
                String str2 = ((String)o2).toLowerCase();
                return str1.compareTo(str2);
            }
        });
    }
}
