/*
 * Evaluates a formula given as a queue of tokens in postfix order, where each token is an
 * operator, a number literal or a field's position key. doCalculate copies the queue, pushes
 * operands onto a BigDecimal stack and folds two of them for each operator. Field tokens resolve
 * through resolveToken and getElementValue against the supplied elements, and matches are cached
 * by token. evaluate and isValid share that pass and differ only in how zero divisors and failures
 * surface. countVariables and usesElement inspect the token queue without evaluating.
 */
package com.pelvara.app.oa.approval.base;

import android.text.TextUtils;

import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.element.ChildFormExpandableElement;
import com.pelvara.app.oa.approval.model.TimeGroupItemModel;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

public class MathCalculator {

    /**
     * This is the working copy consumed by one evaluation, so tokens itself is never drained and
     * can be evaluated or inspected again.
     */
    private LinkedBlockingQueue<String> pendingTokens;//待用token
    private LinkedBlockingQueue<String> tokens;
    /**
     * Maps a token to the element whose propertiesPosition equals it. The cache holds the element,
     * not its value, so later evaluations read fresh data.
     */
    private Map<String, IElement> elementCache;//之前公式中查找过的元素
    private Stack<BigDecimal> operandStack;

    public MathCalculator(LinkedBlockingQueue<String> tokens) {
        pendingTokens = new LinkedBlockingQueue<>();
        elementCache = new HashMap<>();
        operandStack = new Stack<>();
        this.tokens = tokens;
    }


    /**
     * 获得元素的值
     */
    public static String getElementValue(IElement element, String formulaKey) {
        // Returns a decimal string, or null when a number field, subform or period has no usable
        // data, or "" otherwise. doCalculate treats both null and "" as an unresolvable field.
        String result = "";
        if (element != null) {
            if ("number".equals(element.getType())) {
                Object object = element.getData();
                if (object == null) {
                    return null;
                }
                if (object instanceof String) {
                    return (String) object;
                }
            } else if ("subform".equals(element.getType())) {
                // A subform element is cast to ChildFormExpandableElement and asked for its total
                // under formulaKey. toPlainString avoids exponent notation, so 1E+3 becomes
                // "1000".
                BigDecimal decimal = ((ChildFormExpandableElement) element).getCalculateResult(formulaKey);
                if (decimal == null) return null;
                return decimal.toPlainString();
            } else if ("period".equals(element.getType())) {
                Object data = element.getData();
                if (data instanceof TimeGroupItemModel) {
                    // The auto-calculated time is turned into text through doubleValue, so a value
                    // of 8.5 becomes "8.5".
                    return "" + ((TimeGroupItemModel) data).getAutoCalculateTime().doubleValue();
                }
                return null;
            } else if ("control".equals(element.getType())) {
                Object data = element.getData();
                // A composite control reads the entry under its own propertiesFormulaKey, not the
                // formulaKey argument. A missing entry leaves the result "".
                String key = element.getOptionsModel().propertiesFormulaKey();
                if (data instanceof Map) {
                    Object o = ((Map) data).get(key);
                    if (o != null) {
                        result = String.valueOf(o);
                    }
                }
            }
        }
        return result;
    }

    /**
     * @param validationOnly 是否仅进行输入校验
     * @return 计算结果, 无法计算时为 null
     * @throws RuntimeException 计算异常
     */
    private BigDecimal doCalculate(Collection<IElement> datas, boolean validationOnly, String formulaKey) {

        // An empty token queue evaluates to zero rather than null.
        BigDecimal theData = new BigDecimal("0");
        // 没有内容
        if (tokens.isEmpty()) {
            return theData;
        }

        boolean error = false;//token有无解析
        boolean isZeroDivision = false;//是否除数为0

        // The instance is reused, so both work structures are reset before the tokens are copied
        // in. Otherwise leftovers from a pass that stopped early would be read.
        pendingTokens.clear();
        operandStack.clear();

        pendingTokens.addAll(tokens);

        int parsedTokens = 0;
        int operators = 0;

        while (true) {
            String toParseToken = pendingTokens.poll();
            if (toParseToken == null) {
                break;
            }

            // A token counts as an operator when it occurs within this string. Each one pops the
            // right operand first, then the left, so tokens 3 4 - push 3, push 4, then compute 3 -
            // 4 = -1. Too few operands make pop throw EmptyStackException. "(" and ")" also pop
            // two operands but match no case, so they push zero.
            if ("+-*/%^()".contains(toParseToken)) {
                ++operators;
                BigDecimal second = operandStack.pop();
                BigDecimal first = operandStack.pop();
                BigDecimal result = new BigDecimal("0");

                switch (toParseToken.charAt(0)) {
                    case '+':
                        result = first.add(second);
                        break;
                    case '-':
                        result = first.subtract(second);
                        break;
                    case '*':
                        result = first.multiply(second);
                        break;
                    case '/':
                        //除数不能为0
                        if (second.doubleValue() != 0) {
                            // Uses scale 10 with rounding mode 4, which is
                            // BigDecimal.ROUND_HALF_UP, so 2 / 3 gives 0.6666666667.
                            result = first.divide(second, 10, 4);
                        } else {
                            // A zero divisor pushes 0 and evaluation continues. Only a real
                            // evaluation records it, so validation never reports it.
                            if (!validationOnly) {
                                isZeroDivision = true;
                            }
                        }
                        break;
                    case '%':
                        if (second.doubleValue() != 0) {
                            // remainder takes the sign of the dividend, so -7 % 3 gives -1.
                            result = first.remainder(second);
                        } else if (!validationOnly) {
                            isZeroDivision = true;
                        }
                        break;
                    case '^':
                        // intValueExact throws ArithmeticException for a fractional or
                        // out-of-range exponent, so 2 ^ 0.5 fails the whole evaluation, while 2 ^
                        // 3 gives 8.
                        result = first.pow(second.intValueExact());
                        break;
                }
                operandStack.push(result);
                continue;
            }
            // 先看看是否是一个数字
            try {
                // Number literals, whole or decimal, parse here; every other token is looked up as a
                // field position.
                operandStack.push(new BigDecimal(toParseToken));
            } catch (NumberFormatException ignored) {
                // 再查询公式中是否找到是否是一个动态数据token
                String tokenVal = resolveToken(toParseToken, datas, formulaKey);
                // A null or empty field value stops evaluation at once and yields null. A
                // non-numeric value instead makes the BigDecimal constructor below throw
                // NumberFormatException out of this catch block.
                if (TextUtils.isEmpty(tokenVal)) {
                    error = true;
                    break;
                } else if (!TextUtils.isEmpty(tokenVal)) {
                    operandStack.push(new BigDecimal(tokenVal));
                }
            }
        }
        // An unresolvable field returns null without a toast, and it takes precedence over a zero
        // divisor, which returns null only after showing the toast.
        if (error) return null;
        if (isZeroDivision) {
            App.showToast("除数不能为0");
            return null;
        }
        // 并非全部为操作符且栈中有结果时返回栈顶
        if (parsedTokens + operators != tokens.size() && !operandStack.isEmpty()) {
            return operandStack.pop();
        }
        return null;
    }

    /**
     * 获取动态数据标记token值
     */
    private String resolveToken(String token, Collection<IElement> elements, String formulaKey) {
        String value;
        // A cached token skips the scan over elements. Tokens that resolve to "0" below are never
        // cached, so each evaluation scans again for them.
        if (elementCache.containsKey(token)) {
            IElement element = elementCache.get(token);
            value = getElementValue(element, formulaKey);
        } else {
            for (IElement element : elements) {
                if (element == null || element.getOptionsModel() == null) {
                    continue;
                }
                String key = element.getOptionsModel().propertiesPosition();
                if (token.equals(key)) {
                    elementCache.put(token, element);
                    value = getElementValue(element, formulaKey);
                    return value;
                }
            }
            // 找不到的token全部当做0处理
            value = "0";
        }
        return value;
    }

    /**
     * 开始计算
     */
    public BigDecimal evaluate(Collection<IElement> items, String formulaKey) throws RuntimeException {
        // Returns null when a field cannot be resolved, when a divisor is zero, or when no operand
        // is left to return. Malformed formulas surface as RuntimeException.
        return doCalculate(items, false, formulaKey);
    }

    /**
     * 验证有效性
     *
     * @return 是否验证通过
     */
    public boolean isValid(Collection<IElement> items, String formulaKey) {
        // Only exceptions fail validation. A null result, such as one from an empty field value,
        // still counts as valid, and zero divisors are ignored in this mode.
        try {
            doCalculate(items, true, formulaKey);
        } catch (RuntimeException e) {
            PelvaraLog.error(MathCalculator.class, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Nulls the cache, so this instance must not evaluate a field token afterwards, because
     * resolveToken would dereference the null map.
     */
    public void release() {
        elementCache.clear();
        elementCache = null;
    }

    /**
     * 获取变量的个数
     */
    public int countVariables() {
        // Counts distinct non-operator tokens, numeric literals included, so a b + 2 * gives 3.
        List<String> vars = new ArrayList<>();
        for (String token : tokens) {
            if (!"+-*/%^()".contains(token) && !vars.contains(token)) {
                vars.add(token);
            }
        }
        return vars.size();
    }

    /**
     * 公式中是否包含该元素
     */
    public boolean usesElement(IElement fItem) {
        // Compares the element's propertiesPosition with each token. A null element or options
        // model, or an empty queue, returns false.
        for (String token : tokens) {
            if (fItem != null && fItem.getOptionsModel() != null && token.equals(fItem.getOptionsModel().propertiesPosition())) {
                return true;
            }
        }
        return false;
    }

}
