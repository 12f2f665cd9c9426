package com.obvaro.motofantasymanager;

public class RiderStats
{
    /**
     * Raw attribute values.
     */
    float pace;
    float concentration;
    float skill;
    float experience;

    /**
     * Rider qualities on the same 0..1 scale: form is the weighted mean of the four attributes,
     * heat follows pace, tyreManagement experience and wetSkill skill.
     */
    float form;
    float heat;
    float tyreManagement;
    float wetSkill;

    /**
     * Every weight defaults to 0.5, so all four attributes count equally.
     */
    float paceWeight = 0.5f;
    float concentrationWeight = 0.5f;
    float skillWeight = 0.5f;
    float experienceWeight = 0.5f;

    public RiderStats(float pace, float concentration, float skill, float experience)
    {
        this.pace = pace;
        this.concentration = concentration;
        this.skill = skill;
        this.experience = experience;

        this.form = (pace * paceWeight + concentration * concentrationWeight + skill * skillWeight + experience * experienceWeight)
                / (paceWeight + concentrationWeight + skillWeight + experienceWeight);
        this.heat = pace;
        this.tyreManagement = experience;
        this.wetSkill = skill;
    }
}
